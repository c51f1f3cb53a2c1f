package com.amazon.whisperplay.thrift;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in of the WhisperPlay Thrift runtime (not shipped with the SDK): a service method's
 * parameter ids, exception ids and whether the caller waits for a reply.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TFunctionMetadata {
    boolean oneway();

    short[] ids();

    short[] exceptionIds() default {};
}
