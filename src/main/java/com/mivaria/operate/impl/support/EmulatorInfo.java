/*
 * Plain holder of emulator and architecture flags with brand and display names.
 */
package com.mivaria.operate.impl.support;

public class EmulatorInfo {
    public boolean emulator;
    public boolean arch64;
    public String brand;
    public String displayName;
}
