package com.teltario.natapi;

/**
 * The tunnel library's log settings inside NatConfig, handed to the native library with NatSetCfg.
 * Nothing in the app sets one; the native library (not part of this build) reads it.
 */
public class LogCfg
{
};
