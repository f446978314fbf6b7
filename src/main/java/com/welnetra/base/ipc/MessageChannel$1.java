/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.welnetra.base.ipc;

class MessageChannel$1{
}
