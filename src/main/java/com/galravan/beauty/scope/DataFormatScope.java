/*
 * Memberless marker annotation kept only in source, so compiled code never carries it.
 */
package com.galravan.beauty.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DataFormatScope {
}
