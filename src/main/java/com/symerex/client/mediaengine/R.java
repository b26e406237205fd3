package com.symerex.client.mediaengine;

public final class R {
}
