package com.nornemex.datasource.internal.channel;

import com.nornemex.datasource.channel.ChannelListener;
import com.nornemex.datasource.internal.DataSourceState;
import com.nornemex.datasource.namespace.Namespace;

public class ChannelManagerImpl implements ChannelManager {

  private DataSourceState state;

  /**
   * 
   * @param state
   *          provides access to internal objects
   */
  public ChannelManagerImpl(DataSourceState state) {
    this.state = state;
  }

  /**
   * Creates a new ChannelProviderImpl instance with the specified namespace and listener
   * 
   * @param namespace
   * @param channelListener
   */
  @Override
  public void addChannelListener(Namespace namespace, ChannelListener channelListener) {
    // The instance is not kept here. Its constructor registers it as a broadcast subscription
    // listener and as a data provider. Calling this twice for one namespace registers two
    // independent providers.
    new ChannelProviderImpl(state, namespace, channelListener);
  }

  /**
   * Creates a new ChannelProviderImpl instance with the specified namespace and listener
   * 
   * @param namespace
   * @param channelListener
   */
  @Override
  public void addGenericChannelListener(Namespace namespace, ChannelListener channelListener) {
    // The true flag makes the provider answer requests with GenericMessage images instead of
    // RecordType1Message images.
    new ChannelProviderImpl(state, namespace, channelListener, true);
  }

}
