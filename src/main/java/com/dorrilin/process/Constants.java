package com.dorrilin.process;

/**
 * Frame indexes, item flag bits and protocol values shared by the renderer, the views and the
 * transport.
 */
public final class Constants
{
   // byte positions in a 10-byte command or feedback frame
   public static final int  frameStart       = 0;
   public static final int  frameType        = 1;
   public static final int  frameReserved    = 2;
   public static final int  frameAddr        = 3;
   public static final int  frameCmdLow      = 4;
   public static final int  frameCmdHigh     = 5;
   public static final int  frameValue0      = 6;
   public static final int  frameValue1      = 7;
   public static final int  frameValue2      = 8;
   public static final int  frameValue3      = 9;

   public static final int  protoUdp         = 1;
   public static final int  protoTcp         = 2;

   public static final byte cmdSetA          = (byte) 0xB8;
   public static final byte cmdSetB          = (byte) 0xB9;

   // item state bits: on, visible, self-lock, feedback, analog, string, repeat
   public static final int  onFlag           = 0x01;
   public static final int  visibleFlag      = 0x02;
   public static final int  selfLockFlag     = 0x04;
   public static final int  feedbackFlag     = 0x08;
   public static final int  analogFlag       = 0x10;
   public static final int  stringFlag       = 0x20;
   public static final int  repeatFlag       = 0x40;

   // the high nibble of a feedback frame's last value byte: state, analogFlag or stringFlag
   public static final int  kindMask         = 0xF0;
   public static final int  stateKind        = 0;

   public static final int  singleShotOption = 0x01;
   public static final int  latchOption      = 0x02;

   public static final int  verticalFlag     = 1 << 25;
   public static final int  callbackFlag     = 1 << 26;

   public static final int  videoType        = 8;
   public static final int  startFlag        = 16;
   // milliseconds between two slider commands
   public static final int  commandInterval  = 100;

   public static final String onText         = "on";
   public static final String offText        = "off";
}
