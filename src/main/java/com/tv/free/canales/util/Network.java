package com.tv.free.canales.util;

/** The tv app's name for the shared HTTP helper: every member lives in com.talleza.lib.util.Network. */
public class Network extends com.talleza.lib.util.Network {
}
