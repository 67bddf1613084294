/*
 * Three public boolean flags: isGraffiti and isPicture default to true, isText to false.
 */
package com.lordalix.hinotes.been;

public class LassoConfig {
    public boolean isGraffiti = true;
    public boolean isPicture = true;
    public boolean isText = false;
}
