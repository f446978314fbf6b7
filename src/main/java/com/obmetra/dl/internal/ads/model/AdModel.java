/*
 * Declares an empty final class with no fields or methods.
 */
package com.obmetra.dl.internal.ads.model;

public final class AdModel {
}
