package com.syratec.telecom.media;

public class MediaFileInfoCache {
}
