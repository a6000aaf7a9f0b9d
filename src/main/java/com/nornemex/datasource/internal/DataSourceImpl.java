/*
 * Implements DataSource on top of a shared DataSourceState. Each constructor records command-line
 * options in that state, asks InternalDataSourceFactory for an internal data source and stores it
 * there. It then calls init, which has the same factory build the publisher, subscription and
 * message factories and the publisher, subscription and channel managers into the state. After
 * construction, almost every public method forwards either to the internal data source or to a
 * factory or manager held in the state. One construction route starts from a configuration string,
 * the other from config and fields paths that may come from the arguments. Stopping is final.
 */
package com.nornemex.datasource.internal;

import com.nornemex.JarResourceVersion;
import com.nornemex.datasource.ConnectionListener;
import com.nornemex.datasource.DataSource;
import com.nornemex.datasource.DataSourceConfiguration;
import com.nornemex.datasource.Peer;
import com.nornemex.datasource.channel.ChannelListener;
import com.nornemex.datasource.fields.FieldManager;
import com.nornemex.datasource.fields.FieldManagerImpl;
import com.nornemex.datasource.namespace.Namespace;
import com.nornemex.datasource.publisher.ActivePublisher;
import com.nornemex.datasource.publisher.BroadcastPublisher;
import com.nornemex.datasource.publisher.CompatibilityPublisher;
import com.nornemex.datasource.publisher.DataProvider;
import com.nornemex.datasource.subscription.ActiveSubscription;
import com.nornemex.datasource.subscription.BroadcastSubscription;
import com.nornemex.datasource.subscription.SubscriptionListener;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;

public class DataSourceImpl implements DataSource
{
	/**
	 * Fallback config path, used when no path is passed or given by switch and conf/DataSource.xml
	 * does not exist; in that case there is no fields file default.
	 */
	private static final String DEFAULT_CONFIG_FILE_NAME = "datasource.conf";
	private static final String DEFAULT_XML_CONFIG_FILE_LOCATION = "conf/DataSource.xml";
	private static final String DEFAULT_XML_FIELDS_FILE_LOCATION = "conf/Fields.xml";
	/**
	 * Switch names passed to ArgumentParser.getConfigOption; where both forms exist, the long form
	 * is passed first.
	 */
	private static final String CONFIG_FILE_SHORT_FORM = "f";
	private static final String CONFIG_FILE_LONG_FORM = "config-file";
	private static final String FIELDS_FILE_SHORT_FORM = "e";
	private static final String FIELDS_FILE_LONG_FORM = "fields-file";
	private static final String CONFIG_BASE_LONG_FORM = "config-base-location";

	private final DataSourceState state;
	private final ArgumentParser argumentParser;
	/**
	 * Set by the first stop and never cleared, so start refuses to run again afterwards.
	 */
	private boolean terminated = false;
	/**
	 * Public adapter built in init; getFieldManager returns this same instance every time.
	 */
	private FieldManager fieldManager;
	
	public DataSourceImpl(String configuration)
	{
		this(configuration, new DataSourceStateImpl(), new InternalDataSourceFactory(), new ArgumentParser(), null);
	}
	
	public DataSourceImpl(String configuration, Logger logger)
	{
		this(configuration, new DataSourceStateImpl(), new InternalDataSourceFactory(), new ArgumentParser(), logger);
	}
	
	public DataSourceImpl(String configFile, String fieldsFile)
	{
		this(configFile, fieldsFile, new DataSourceStateImpl(), new InternalDataSourceFactory(), new ArgumentParser());
	}
	
	public DataSourceImpl(String configFile, String fieldsFile, Logger logger)
	{
		this(configFile, fieldsFile, new DataSourceStateImpl(), new InternalDataSourceFactory(), new ArgumentParser(), logger);
	}
	
	/**
	 * Null paths make the file-path constructor take the config and fields locations from the
	 * arguments or from the defaults.
	 */
	public DataSourceImpl(String[] arguments)
	{
		this(null, null, new DataSourceStateImpl(), new InternalDataSourceFactory(), new ArgumentParser(arguments));
	}
	
	public DataSourceImpl(String[] arguments, Logger logger)
	{
		this(null, null, new DataSourceStateImpl(), new InternalDataSourceFactory(), new ArgumentParser(arguments), logger);
	}

	public DataSourceImpl(String configuration, DataSourceState state, 
			InternalDataSourceFactory internalDataSourceFactory, ArgumentParser argumentParser)
	{
		this(configuration,state,internalDataSourceFactory,argumentParser,null);
	}
	
	/**
	 * Configuration-string route. Unlike the file-path route, it never reads the config-file,
	 * fields-file or config-base-location switches, and the logger, possibly null, goes straight
	 * to the factory.
	 */
	public DataSourceImpl(String configuration, DataSourceState state, 
			InternalDataSourceFactory internalDataSourceFactory, ArgumentParser argumentParser, Logger logger)
	{
		this.state = state;
		this.argumentParser = argumentParser;
		
		// Options are placed in the state before the factory receives that state, so they are
		// already present when the internal data source is created.
		setOptionsFromArgs(state, argumentParser);
		state.setInternalDataSource(internalDataSourceFactory.createInternalDataSource(state, configuration, logger));
		init(internalDataSourceFactory);
	}
	
	public DataSourceImpl(String configPath, String fieldsPath, DataSourceState state, 
			InternalDataSourceFactory internalDataSourceFactory, ArgumentParser argumentParser)
	{
		this(configPath, fieldsPath, state, internalDataSourceFactory, argumentParser, null);
	}
	
	/**
	 * Writes working-dir (default ".") and application-name (default "datasource") every time. The
	 * two config-lookup keys are written only when their switches are present, so an absent switch
	 * leaves no entry in the options map.
	 */
	private void setOptionsFromArgs(DataSourceState state, ArgumentParser argumentParser)
	{
		// Strip surrounding quotes from the working directory
		String workingDir = argumentParser.getConfigOption(".", "r");
		// Only a value with the same quote character at both ends is unwrapped. A double-quoted
		// ../bin becomes ../bin, while a value opening with a double quote and closing with a
		// single one is kept whole.
		if (workingDir != null &&
				(((workingDir.startsWith("\"") && workingDir.endsWith("\"")) ||
						((workingDir.startsWith("\'") && workingDir.endsWith("\'"))))))
		{
			workingDir = workingDir.substring(1, workingDir.length() - 1);
		}
		state.getOptions().put("working-dir", workingDir);
		state.getOptions().put("application-name", argumentParser.getConfigOption("datasource", "n"));
		
		String configValue = argumentParser.getConfigOption(null, "get-config-value");
		if (configValue != null)
		{
			state.getOptions().put("config-option-to-return", configValue);
		}
		String configMacro = argumentParser.getConfigOption(null, "get-config-macro");
		if (configMacro != null)
		{
			state.getOptions().put("config-variable-to-return", configMacro);
		}
	}

	/**
	 * File-path route. An explicit path argument wins, then the long or short switch, then the
	 * default, and the config and fields paths are resolved independently of each other.
	 */
	DataSourceImpl(String configFile, String fieldsFile, DataSourceState state, 
			InternalDataSourceFactory internalDataSourceFactory, ArgumentParser argumentParser, Logger logger)
	{
		this.state = state;
		this.argumentParser = argumentParser;
		
		String defaultConfigLocation = DEFAULT_CONFIG_FILE_NAME;
		String defaultFieldsLocation = null;
		// The relative path resolves against the JVM's current directory, not the -r working
		// directory, which is only recorded later. So with -f my.conf and conf/DataSource.xml
		// present, the fields path still defaults to conf/Fields.xml.
		File defaultXmlConfigFile = new File(DEFAULT_XML_CONFIG_FILE_LOCATION);
		if (defaultXmlConfigFile.exists())
		{
			defaultConfigLocation = DEFAULT_XML_CONFIG_FILE_LOCATION;
			defaultFieldsLocation = DEFAULT_XML_FIELDS_FILE_LOCATION;
		}
		
		String confLocation = configFile != null ? configFile : argumentParser.getConfigOption(defaultConfigLocation, 
				CONFIG_FILE_LONG_FORM, CONFIG_FILE_SHORT_FORM);
		String fieldsLocation = fieldsFile != null ? fieldsFile : argumentParser.getConfigOption(defaultFieldsLocation,
				FIELDS_FILE_LONG_FORM, FIELDS_FILE_SHORT_FORM);
				
		// CONFIG_BASE is a JVM-wide system property; it is set here, before the internal data
		// source is created, and stays visible to all code in the process.
		setConfigBaseFromArgs(argumentParser);
		setOptionsFromArgs(state, argumentParser);
		
		// A null logger selects the factory overload that takes no logger.
		if (logger != null) {
			state.setInternalDataSource(internalDataSourceFactory.createInternalDataSource(state, confLocation, fieldsLocation, logger));
		}
		else {
			state.setInternalDataSource(internalDataSourceFactory.createInternalDataSource(state, confLocation, fieldsLocation));
		}
		init(internalDataSourceFactory);
	}

	/**
	 * The empty default skips the property entirely; a value such as /opt/cfg is stored as
	 * /opt/cfg/ by addTrailingSlashIfNotPresent.
	 */
	private void setConfigBaseFromArgs(ArgumentParser argumentParser)
	{
		// set config base value
		String baseConfigLocation = argumentParser.getConfigOption("", CONFIG_BASE_LONG_FORM);
		if (baseConfigLocation != null && !baseConfigLocation.isEmpty())
		{
			System.setProperty("CONFIG_BASE", addTrailingSlashIfNotPresent(baseConfigLocation));
		}
	}
	
	private String addTrailingSlashIfNotPresent(String path)
	{
		if (path.endsWith("/"))
		{
			return path;
		}
		return path + "/";
	}
	
	/**
	 * Runs only after the internal data source is in the state. Each create call receives the
	 * state holding every component set before it, so moving a line changes what that component
	 * can see while it is built.
	 */
	private void init(InternalDataSourceFactory internalDataSourceFactory)
	{
		logVersionInformation();
		// FieldManagerImpl reads the state's field manager now, once; a field manager set in the
		// state after this point never reaches getFieldManager callers.
		fieldManager = new FieldManagerImpl(state);
		state.setPublisherFactory(internalDataSourceFactory.createPublisherFactory(state));
		state.setSubscriptionFactory(internalDataSourceFactory.createSubscriptionFactory(state));
		state.setMessageFactory(internalDataSourceFactory.createMessageFactory(state));
		state.setPublisherManager(internalDataSourceFactory.createPublisherManager(state));
		state.setSubscriptionManager(internalDataSourceFactory.createSubscriptionManager(state));
		state.setChannelManager(internalDataSourceFactory.createChannelManager(state));
	}

	@Override
	public void start()
	{
		// Before stop, every start call forwards; after stop, start throws
		// UnsupportedOperationException instead.
		if (terminated == false)
		{
			state.getInternalDataSource().start();
		}
		else
		{
			throw new UnsupportedOperationException("A DataSource cannot be restarted once it has been stopped. "
					+ "Please create a new instance using the DataSourceFactory.");
		}
	}

	@Override
	public void stop()
	{
		// Only the first stop forwards. The flag is set before forwarding, so the instance counts
		// as stopped even if the internal stop throws.
		if (terminated == false)
		{
			terminated  = true;
			state.getInternalDataSource().stop();
		}		
	}

	@Override
	public void addConnectionListener(ConnectionListener connectionListener)
	{
		state.getInternalDataSource().addConnectionListener(connectionListener);
	}
	
	@Override
	public void removeConnectionListener(ConnectionListener connectionListener)
	{
		state.getInternalDataSource().removeConnectionListener(connectionListener);
	}
	
	/**
	 * Creation and listener methods use the factories and managers stored by init. None of them
	 * check terminated, so they still forward after stop.
	 */
	@Override
	public CompatibilityPublisher createCompatibilityPublisher(
		Namespace namespace,
		DataProvider dataProvider)
	{
		return state.getPublisherFactory().createCompatibilityPublisher(namespace, dataProvider);
	}
	
	@Override
	public ActivePublisher createActivePublisher(
		Namespace namespace,
		DataProvider dataProvider)
	{
		return state.getPublisherFactory().createActivePublisher(namespace, dataProvider);
	}

	@Override
	public BroadcastPublisher createBroadcastPublisher(Namespace namespace)
	{
		return state.getPublisherFactory().createBroadcastPublisher(namespace);
	}

	@Override
	public void addChannelListener(Namespace namespace, ChannelListener channelListener)
	{
		state.getChannelManager().addChannelListener(namespace, channelListener);
	}
	
	@Override
	public void addGenericChannelListener(Namespace namespace, ChannelListener channelListener)
	{
		state.getChannelManager().addGenericChannelListener(namespace, channelListener);
	}

	@Override
	public BroadcastSubscription createBroadcastSubscription(Namespace namespace, 
		SubscriptionListener subscriptionListener)
	{
		return state.getSubscriptionFactory().createBroadcastSubscription(namespace, subscriptionListener);
	}

	@Override
	public ActiveSubscription createActiveSubscription(String subject, 
		SubscriptionListener subscriptionListener)
	{
		return state.getSubscriptionFactory().createActiveSubscription(subject, subscriptionListener);
	}

	/**
	 * Reads the parser kept from construction; for the string and file-path public constructors
	 * that parser was created without arguments.
	 */
	@Override
	public String getCommandOption(String defaultValue, String... optionNames)
	{
		return argumentParser.getConfigOption(defaultValue, optionNames);
	}
	
	@Override
	public MBeanServer getMBeanServer()
	{
		return state.getInternalDataSource().getMBeanServer();
	}
	
	@Override
	public Set<Peer> getPeers()
	{
		return state.getInternalDataSource().getPeers();
	}
	
	@Override
	public List<Peer> getPeersInOrder()
	{
		return state.getInternalDataSource().getPeersInOrder();
	}
	
	/**
	 * Returns the state's logger, not the constructor argument, which was only handed to the
	 * internal data source factory.
	 */
	@Override
	public Logger getLogger()
	{
		return state.getLogger();
	}
	
	/**
	 * Logged at Level.CONFIG, so it appears only where the logger accepts that level; the
	 * placeholders {0} to {4} are filled in order from parameters.
	 */
	private void logVersionInformation() 
	{
		final Logger logger = state.getLogger();
		final JarResourceVersion version = DataSourceVersion.getInstance();
        final Object[] parameters = { version.getName(),
									  version.getVersion(),
									  version.getBuildNumber(),
									  version.getBuildDate(),
									  version.getBuildTime() };					        
    	logger.log(Level.CONFIG, "Name: {0}, Version: {1}, Build Number: {2}, Build Date: {3}, Build Time: {4}",
    			parameters);
    	
    	logger.log(Level.CONFIG, version.getCopyright());
	}
	
	@Override
    public void setStatusUp()
    {
		state.getInternalDataSource().setStatusUp();
    }
    
	@Override
    public void setStatusDown()
    {
		state.getInternalDataSource().setStatusDown();
    }
	
	@Override
	public DataSourceConfiguration getConfiguration()
	{
		return state.getInternalDataSource().getConfiguration();
	}
	
	@Override
	public FieldManager getFieldManager()
	{
		return fieldManager;
	}
}
