/*
 * Registers a ChannelListener for a namespace; the generic variant makes its channels reply with
 * generic messages.
 */
package com.nornemex.datasource.internal.channel;

import com.nornemex.datasource.channel.ChannelListener;
import com.nornemex.datasource.namespace.Namespace;

public interface ChannelManager {

  void addChannelListener(Namespace namespace, ChannelListener listener);

  void addGenericChannelListener(Namespace namespace, ChannelListener listener);

}
