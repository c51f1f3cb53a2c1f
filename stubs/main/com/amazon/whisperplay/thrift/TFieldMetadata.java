package com.amazon.whisperplay.thrift;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in of the WhisperPlay Thrift runtime (not shipped with the SDK): a struct field's wire id
 * and, for a primitive, its slot in the struct's set flags.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TFieldMetadata {
    short id();

    int isSetIndex() default -1;
}
