package com.welriza.app.activity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 此注解只保留在源代码中，
 * 类文件和运行时都不存在
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SourceOnlyMarker {
}
