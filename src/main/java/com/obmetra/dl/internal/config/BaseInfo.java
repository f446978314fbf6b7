/*
 * Declares an empty abstract base class with no members.
 */
package com.obmetra.dl.internal.config;

public abstract class BaseInfo {
}
