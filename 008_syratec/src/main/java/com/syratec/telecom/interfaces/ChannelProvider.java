package com.syratec.telecom.interfaces;

public interface ChannelProvider {
}
