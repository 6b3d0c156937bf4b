package com.quadebex.common.util;

/** The web side's name for {@link StrUtil}: one helper under two names. */
public class StringHelper extends StrUtil {
}
