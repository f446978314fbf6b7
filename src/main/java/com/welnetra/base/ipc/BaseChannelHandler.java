/*
 * Abstract Handler type that Connection.setHandler accepts for receiving channel messages.
 */
package com.welnetra.base.ipc;

import android.os.Handler;

public abstract class BaseChannelHandler extends Handler{
}
