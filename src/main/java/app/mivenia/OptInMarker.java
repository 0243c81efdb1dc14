package app.mivenia;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.SinceKotlin;
import kotlin.z0_2;

import annotation.MustBeDocumented;

/**
 * Applies only to annotation types. It is kept in the class file but is not visible through
 * reflection at runtime.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
@MustBeDocumented
@annotation.Retention(annotation.AnnotationRetention.BINARY)
@annotation.Target(allowedTargets = annotation.AnnotationTarget.ANNOTATION_CLASS)
@SinceKotlin(version = "1.3")
@z0_2(level = z0_2.a_2.ERROR)
public @interface OptInMarker {}
