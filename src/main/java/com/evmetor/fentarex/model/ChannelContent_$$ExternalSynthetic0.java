/*
 * Declares an empty public class with no fields or methods.
 */
package com.evmetor.fentarex.model;

public class ChannelContent_$$ExternalSynthetic0 {
}
