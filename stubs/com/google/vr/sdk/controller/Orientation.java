/* Stand-in for the Daydream controller's orientation, kept as yaw, pitch and roll in degrees. */
package com.google.vr.sdk.controller;

/**
 * This stub keeps angles. The SDK's Orientation holds a quaternion and computes these angles from
 * it.
 */
public class Orientation {
	float yaw, pitch, roll;

	public float[] toYawPitchRollDegrees(float[] angles) {
		angles[0] = yaw;
		angles[1] = pitch;
		angles[2] = roll;
		return angles;
	}
}
