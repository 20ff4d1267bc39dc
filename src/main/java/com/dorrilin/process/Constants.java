package com.dorrilin.process;

/**
 * Frame indexes, item flag bits and protocol values shared by the renderer, the views and the
 * transport.
 */
public final class Constants
{
   public static final int  code0            = 0;
   public static final int  code1            = 1;
   public static final int  code2            = 2;
   public static final int  code3            = 3;
   public static final int  code4            = 4;
   public static final int  code5            = 5;
   public static final int  code6            = 6;
   public static final int  code7            = 7;
   public static final int  code8            = 8;
   public static final int  code9            = 9;

   public static final int  protoUdp         = 1;
   public static final int  protoTcp         = 2;

   public static final byte cmdSetA          = (byte) 0xB8;
   public static final byte cmdSetB          = (byte) 0xB9;

   // item state bits: on, visible, self-lock, feedback, analog, string, repeat
   public static final int  mode1            = 0x01;
   public static final int  mode2            = 0x02;
   public static final int  flag4            = 0x04;
   public static final int  flag8            = 0x08;
   public static final int  flag16           = 0x10;
   public static final int  flag32           = 0x20;
   public static final int  repeatFlag       = 0x40;

   public static final int  maxPacket        = 0xF0;
   public static final int  offset0          = 0;

   public static final int  singleShotOption = 0x01;
   public static final int  latchOption      = 0x02;

   // vertical slider
   public static final int  bit25Alt         = 1 << 25;
   public static final int  bit26            = 1 << 26;

   // item type of a video window
   public static final int  frameLenHeader   = 8;
   public static final int  startFlag        = 16;
   // milliseconds between two slider commands
   public static final int  commandInterval  = 100;

   public static final String onText         = "on";
   public static final String offText        = "off";
}
