package com.syratec.telecom;

public interface AsyncOpResultListener {
}
