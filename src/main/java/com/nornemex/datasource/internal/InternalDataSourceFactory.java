/*
 * Builds the InternalDataSource and the other managers and factories that share one
 * DataSourceState. Each createInternalDataSource overload constructs a LegacyDataSource from
 * configuration. On success the private overload stores the logger and a decorated field manager
 * in the state, then wraps the source in an InternalDataSource44Impl. createMessageFactory may
 * only be called after createInternalDataSource on the same factory instance, since it checks the
 * fieldManager field that step sets.
 */
package com.nornemex.datasource.internal;

import com.nornemex.datasource.internal.channel.ChannelManager;
import com.nornemex.datasource.internal.channel.ChannelManagerImpl;
import com.nornemex.datasource.internal.fields.FieldManager;
import com.nornemex.datasource.internal.fields.FieldManager44Decorator;
import com.nornemex.datasource.internal.messaging.InternalMessageFactory;
import com.nornemex.datasource.internal.messaging.MessageFactoryImpl;
import com.nornemex.datasource.internal.publisher.PublisherFactory;
import com.nornemex.datasource.internal.publisher.PublisherManager;
import com.nornemex.datasource.internal.subscription.InternalSubscriptionFactory;
import com.nornemex.datasource.internal.subscription.SubscriptionFactoryImpl;
import com.nornemex.datasource.internal.subscription.SubscriptionManager;
import com.nornemex.datasource.internal.subscription.SubscriptionManagerImpl;
import com.nornemex.legacydatasrc.LegacyDataSource;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InternalDataSourceFactory
{
    /**
     * The config path is appended to this text in both log and stderr messages.
     */
    private static final String DATASOURCE_ERROR = "Error in starting datasource (check log for details) config file:";



    /**
     * Set only by createInternalDataSource; createMessageFactory refuses to run while it is null.
     */
    protected FieldManager fieldManager;

    /**
     * Method to create an InternalDataSource object if a logger is not required.
     *
     * @param state
     * @param dataSourceConfig
     *        String path to DataSource config file
     * @param fieldsConfig
     *        String path to Fields config file
     * @return InternalDataSource
     */
    public InternalDataSource44Impl createInternalDataSource( final DataSourceState state, final String dataSourceConfig, final String fieldsConfig )
    {
        LegacyDataSource dataSource = null;
        try
        {
            dataSource = new LegacyDataSource( dataSourceConfig, fieldsConfig, state.getOptions() );
            // Uses the logger the legacy source created for itself, since no external logger is
            // given here.
            return createInternalDataSource( state, dataSource, dataSource.getLogger() );
        }
        catch( final Exception error )
        {
            // dataSource is non-null only when construction succeeded and the later wrapping
            // failed, so the log is written only then; stderr always gets the message.
            if( dataSource != null )
            {
                dataSource.getLogger().log( Level.SEVERE, DATASOURCE_ERROR + dataSourceConfig, error );
            }
            final String msg = DATASOURCE_ERROR + dataSourceConfig + " error: " + error.getMessage();
            System.err.println( msg );
            // The original exception is kept as the cause of the IllegalArgumentException.
            throw new IllegalArgumentException( error );
        }
    }

    /**
     * Create an InternalDataSource object and pass in an external logger to use for its configurations.
     *
     * @param state
     *        the state of the datasource
     * @param dataSourceConfig
     *        String path to DataSource config file
     * @param fieldsConfig
     *        String path to Fields config file
     * @param logger
     *        Logger specified by user
     * @return InternalDataSource
     */
    public InternalDataSource44Impl createInternalDataSource( final DataSourceState state, final String dataSourceConfig, final String fieldsConfig, final Logger logger )
    {
        try
        {
            final LegacyDataSource dataSource = new LegacyDataSource( dataSourceConfig, fieldsConfig, logger, state.getOptions() );
            return createInternalDataSource( state, dataSource, logger );
        }
        catch( final Exception error )
        {
            logger.log( Level.SEVERE, DATASOURCE_ERROR + dataSourceConfig, error );
            final String msg = DATASOURCE_ERROR + dataSourceConfig + " error: " + error.getMessage();
            System.err.println( msg );
            throw new IllegalArgumentException( error );
        }
    }

    private InternalDataSource44Impl createInternalDataSource( final DataSourceState state, final LegacyDataSource dataSource, final Logger logger )
    {
        // The logger and field manager are stored in state before the impl is built, because the
        // impl's logging and the message factory read them from state.
        state.setLogger( logger );
        fieldManager = new FieldManager44Decorator( dataSource.getFieldManager() );
        state.setFieldManager( fieldManager );
        return new InternalDataSource44Impl( dataSource, state );
    }

    public InternalDataSource44Impl createInternalDataSource( final DataSourceState state, final String configuration )
    {
        // The cast picks the String,String,Logger overload; a bare null would be ambiguous with
        // the String,String,String overload that takes a fields config path.
        return createInternalDataSource( state, configuration, (Logger) null );
    }

    public InternalDataSource44Impl createInternalDataSource( final DataSourceState state, final String configuration, final Logger logger )
    {
        LegacyDataSource dataSource = null;
        try
        {
            // Uses "." as the fields config path and passes the logger, which may be null, to the
            // legacy constructor; the source's own logger is then used.
            dataSource = new LegacyDataSource( configuration, ".", logger );
            return createInternalDataSource( state, dataSource, dataSource.getLogger() );
        }
        catch( final Exception error )
        {
            if( dataSource != null )
            {
                dataSource.getLogger().log( Level.SEVERE, "Error creating DataSource. Configuration: " + configuration, error );
            }
            final String msg = "Error in starting datasource (check log for details)  error: " + error.getMessage() + " configuration: " + configuration;
            System.err.println( msg );
            // Unlike the other overloads, the exception carries only the built message text, not
            // the original exception as its cause.
            throw new IllegalArgumentException( msg );
        }
    }

    public PublisherFactory createPublisherFactory(final DataSourceState state )
    {
        return new PublisherFactory( state );
    }

    public InternalSubscriptionFactory createSubscriptionFactory(final DataSourceState state)
    {
        return new SubscriptionFactoryImpl(state);
    }

    public InternalMessageFactory createMessageFactory(final DataSourceState state)
    {
        // The field manager is checked as the sign that createInternalDataSource has run on this
        // factory.
        if( fieldManager == null )
        {
            throw new IllegalStateException( "Cannot create MessageFactory unless createInternalDataSource has been called" );
        }

        return new MessageFactoryImpl(state);
    }

    public SubscriptionManager createSubscriptionManager(final DataSourceState state)
    {
        return new SubscriptionManagerImpl( state );
    }

    public PublisherManager createPublisherManager ( final DataSourceState state){
        return new PublisherManager( state );
    }

    public ChannelManager createChannelManager (final DataSourceState state){
        return new ChannelManagerImpl( state );
    }
}
