/*
 * Subclass of the Unity native player activity that adds no members.
 */
package com.zalrivik.avenuedelmar;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {
}
