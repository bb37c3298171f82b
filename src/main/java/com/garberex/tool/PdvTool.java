package com.garberex.tool;

/**
 * PDV helper of an Association (holds no state).
 */
public class PdvTool {
}
