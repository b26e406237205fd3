/*
 * Pairs a network type with a maximum bitrate kept as a string; the default is DEFAULT with an
 * empty string.
 */
package com.symerex.client.media.policy;

public class Constraint
{
    public NetworkType NetworkType;
    public String MaxBR;
    
    public Constraint()
    {
        // The fully qualified name makes this resolve to the enum type rather than to the field of
        // the same name.
        this.NetworkType    = com.symerex.client.media.policy.NetworkType.DEFAULT;
        this.MaxBR          = "";
    }
    
    public Constraint(NetworkType type, String maxBr)
    {
        this.NetworkType    = type;
        this.MaxBR          = maxBr;
    }
}
