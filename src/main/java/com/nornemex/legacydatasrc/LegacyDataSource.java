package com.nornemex.legacydatasrc;

import com.nornemex.JarResourceVersion;
import com.nornemex.datasource.DataSourceConfiguration;
import com.nornemex.datasource.internal.DataSourceVersion;
import com.nornemex.datasource.internal.configuration.AttributeConfiguration;
import com.nornemex.datasource.internal.configuration.AttributeConfigurationException;
import com.nornemex.datasource.internal.configuration.ConfigContextFromFile;
import com.nornemex.datasource.internal.configuration.ConfigContextFromString;
import com.nornemex.datasource.internal.configuration.ConfigFileContext;
import com.nornemex.datasource.internal.mapping.DSMappingListener;
import com.nornemex.datasource.internal.mapping.NullMappingListener;
import com.nornemex.datasource.internal.parser.Attribute;
import com.nornemex.datasource.internal.parser.Interpreter;
import com.nornemex.datasource.internal.parser.InterpreterException;
import com.nornemex.datasource.internal.parser.MutableAttribute;
import com.nornemex.datasrc.fields.FieldManager;
import com.nornemex.datasrc.interfaces.DSData;
import com.nornemex.datasrc.interfaces.DSPacket;
import com.nornemex.legacydatasrc.delay.DelayManager;
import com.nornemex.legacydatasrc.fields.FieldManagerImpl;
import com.nornemex.legacydatasrc.fields.XMLFieldManagerConfig;
import com.nornemex.legacydatasrc.latencychain.LatencyChainManager;
import com.nornemex.legacydatasrc.logging.application.EventLogHandler;
import com.nornemex.legacydatasrc.logging.packet.PacketLog;
import com.nornemex.legacydatasrc.mapping.object.PatternManager;
import com.nornemex.legacydatasrc.monitoring.jmx.JMXManager;
import com.nornemex.legacydatasrc.proxy.DSProxyDiscardListener;
import com.nornemex.legacydatasrc.proxy.DSProxyMessageListener;
import com.nornemex.legacydatasrc.proxy.DSProxyNoDataListener;
import com.nornemex.legacydatasrc.proxy.DSProxyRequestListener;
import com.nornemex.legacydatasrc.proxy.DSProxySendManager;
import com.nornemex.legacydatasrc.proxy.DSProxyStatusListener;
import com.nornemex.legacydatasrc.proxy.DSProxyUpdateListener;
import com.nornemex.legacydatasrc.replay.ReplayException;
import com.nornemex.legacydatasrc.replay.ReplayManager;
import com.nornemex.legacydatasrc.ssl.SSLSocketFactoryGenerator;
import com.nornemex.legacydatasrc.udp.UDPSignal;
import com.nornemex.legacydatasrc.util.DSSet;
import com.nornemex.legacydatasrc.util.DSSetI;
import com.nornemex.legacydatasrc.util.SocketUtils;
import com.nornemex.server.logging.QueueHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.net.ssl.SSLServerSocket;

import org.xml.sax.SAXException;

/**
 * Main entry point into your Java datasource application.
 * 
 * A DataSource is instantiated by creating one using a constructor that takes
 * the configuration, and then it is ready to connect to peers. To wait for
 * inbound connections and connect configured peers, the {@link #start()}
 * method must be invoked.
 * 
 * Your application logic should implement one or more of the
 * DS*Listener classes. These class instances must be supplied to the
 * datasource via one or more of the set*Listener methods, such as
 * {@link #setDSUpdateListener}.
 * 
 * The <code>DataSource</code> also implements the
 * <code>{@link ConfigurableDatasource}</code> interface. This allows an
 * instance of this class to be configured by a 
 * <code>{@link com.nornemex.datasource.internal.configuration.AttributeConfiguration}</code>.
 */

public class LegacyDataSource implements Runnable, ConfigurableDatasource {
	/** options name: working-dir is used to find path for DataSourceConfig file */
	public final static String WORKING_DIR = "working-dir";
	/** options name: application-name is used to find path for DataSourceConfig file */
	public final static String APP_NAME = "application-name";
	/** options name: terminate datasource and return an option from the config file * */
	public static final String CONFIG_OPTION_TO_RETURN = "config-option-to-return";
	/** options name: terminate datasource and return a variable from the config file * */
	public static final String CONFIG_VARIABLE_TO_RETURN = "config-variable-to-return";
		
	private static final int INFINITY = 0;
	private static int sequence;
	private final boolean isCustomLogger;
	
	private Attribute rootAttribute;
	private String name = getClass().getName();
	private String address = "localhost";
	private String sslAddress = "localhost";
	private int port = 0;
	private int sslPort = 0;
	/**
	 * In milliseconds. setPeerConnectionTimeout multiplies its seconds argument by 1000, so 30 is
	 * stored as 30000. Unset, a handshake read waits 30 s, so a
	 * connection that never sends its handshake cannot hold the accept thread for ever.
	 */
	private int peerConnectionTimeoutMillis = 30000;
	
	
	private ServerSocket listeningSocket;
	private List<Peer> peers = new ArrayList<Peer>();
	private DSRequestListener dsRequestListener;
	private DSDiscardListener dsDiscardListener;
	private DSUpdateListener dsUpdateListener;
	private DSNoDataListener dsNoDataListener;
	private DSMessageListener dsMessageListener;
	private DSStatusListener dsStatusListener;
	private DSMappingListener dsMappingListener = new NullMappingListener();
	private DSSendManager sendManager;
	private DSSendManager sendDirect;

	private DSSetI peersUp = new DSSet();
	private DSSetI peersActive = new DSSet();
	private Object listeningLock = new Object();
	private boolean listening;
	private RequestDiscardOperations requestDiscardOperations;
	private StatusOperations statusOperations;
	private PacketLog packetLog = null;
	private UDPSignal udpSignal;
	private ReplayManager replayManager;
	private Thread thread;
	private LatencyChainManager latencyChainManager = new LatencyChainManager();
	private JMXManager jmxManager;
	private PatternManager patternManager = new PatternManager();
	private FieldManager fieldManager = new FieldManagerImpl();

	private Logger logger = null;
	private QueueHandler queueHandler = null;
	/**
	 * This flag is written by stop and setStatusDown on the caller's thread and read by the listen
	 * loop on the read thread.
	 */
	private volatile boolean shouldBeUp;
	private Map<String, Object> options = new HashMap<String, Object>();
	private String workingDir = ".";
	private DataSourceConfiguration dataSourceConfiguration = null;
	private SSLSocketFactoryGenerator sslSocketFactoryGenerator;
	private String[] cipherSuites;
	private Interpreter interpreter = null;


	 /**
      * Creates a data source with default options.
	  * 
	  * @param dataSourceXmlConfigStream
	  *            An input stream containing the datasource configuration XML.
	  * @throws IOException
	  * @throws SAXException
	  */
	public LegacyDataSource(InputStream dataSourceXmlConfigStream) throws IOException, SAXException {
		this(dataSourceXmlConfigStream, (Map<String, Object>)null);
	}

    /**
     * Creates a data source with the supplied options.
     * 
     * @param dataSourceConfigStream
     *            An input stream containing the datasource configuration XML.
     * @param options
     *            A map containing the datasource options
     * @throws IOException
     * @throws SAXException
     */
    public LegacyDataSource(InputStream dataSourceConfigStream, Map<String, Object> options) throws IOException,
    		SAXException {
        setOptions(options);
    	isCustomLogger = false;
        // The logger must exist before the warning logged just below. init's own call to
        // initialiseTemporaryLogger then does nothing.
        initialiseTemporaryLogger();

        InputStream fieldsXmlConfigStream = null;
        try {
        	String configuredXmlFileLocation = System.getProperty("com.nornemex.legacydatasrc.fields.FieldManager.xmlFile");
			// The fields file is resolved against the process working directory, not the
			// working-dir option. A missing file only logs a warning, and the default field
			// manager stays.
			fieldsXmlConfigStream = new FileInputStream (configuredXmlFileLocation != null ? configuredXmlFileLocation : "./conf/Fields.xml");
		} catch (FileNotFoundException e) {
			log(Level.WARNING, "Could not open fields configuration: " + e.getClass().getSimpleName() + ": " + e.getMessage());
		}
		init(dataSourceConfigStream, fieldsXmlConfigStream);
    }
    
    /**
     * Creates a data source with the supplied options and streams.
     * 
     * @param dataSourceConfigXmlStream
     *            An input stream containing the datasource configuration XML.
     * @param fieldsConfigXmlStream
     *            An input stream containing the Fields.xml.
     * @param inputOptions
     *            A map containing the datasource options
     * @throws IOException
     * @throws SAXException
     */
    public LegacyDataSource(InputStream dataSourceConfigXmlStream, InputStream fieldsConfigXmlStream, Map<String, Object> inputOptions) throws IOException,
    		SAXException {
        setOptions(inputOptions);
        isCustomLogger = false;
		init(dataSourceConfigXmlStream, fieldsConfigXmlStream);
    }
	
    /**
     * Creates a data source from the supplied streams.
     * 
     * @param dataSourceConfigXmlStream
     *            An input stream containing the datasource configuration XML.
     * @param fieldsConfigXmlStream
     *            An input stream containing the Fields.xml.
     * @throws IOException
     * @throws SAXException
     */
	public LegacyDataSource(InputStream dataSourceConfigXmlStream, InputStream fieldsConfigXmlStream) throws IOException,
			SAXException {
		this(dataSourceConfigXmlStream, fieldsConfigXmlStream, null);
	}
	
	/**
     * Creates a data source from the supplied files.
     * 
     * @param dataSourceConfigFile
     *            A file containing the datasource configuration XML.
     * @param fieldsConfigFile
     *            A file containing the Fields.xml.
     * @throws IOException
     * @throws SAXException
     */
	public LegacyDataSource(File dataSourceConfigFile, File fieldsConfigFile) throws IOException, SAXException {
		// Both streams are opened here and closed by init.
		this(new FileInputStream(dataSourceConfigFile), new FileInputStream(fieldsConfigFile));
	}
	
	/**
	 * Creates a datasource from the supplied configuration files.
	 * 
	 * @param dataSourceConfigFile
	 *            The name of the datasource configuration file, xml extension
	 *            for XML configuration, any other extension for the
	 *            configuration file format.
	 * @param fieldsConfigFile
	 *            The name of the field configuration file
	 * @param options
	 *            A map containing the datasource options
	 * @throws IOException
	 * @throws CertificateException 
	 * @throws InterpreterException 
	 * @throws FileNotFoundException 
	 * @throws KeyStoreException 
	 * @throws NoSuchAlgorithmException 
	 * @throws AttributeConfigurationException 
	 */
	public LegacyDataSource(String dataSourceConfigFile, String fieldsConfigFile, Map<String, Object> options) throws FileNotFoundException, IOException, SAXException, InterpreterException, CertificateException, NoSuchAlgorithmException, KeyStoreException, AttributeConfigurationException {
		this (dataSourceConfigFile, fieldsConfigFile, null, options);
	}

	/**
	 * Creates a datasource from the supplied configuration files.
	 * 
	 * @param dataSourceConfigFile
	 *            The name of the datasource configuration file, xml extension
	 *            for XML configuration, any other extension for the
	 *            configuration file format.
	 * @param fieldsConfigFile
	 *            The name of the field configuration file
	 * @param customLogger
	 *            The Java logger to use 
	 * @param options
	 *            A map containing the datasource options
	 * @throws IOException
	 * @throws CertificateException 
	 * @throws InterpreterException 
	 * @throws FileNotFoundException 
	 * @throws KeyStoreException 
	 * @throws NoSuchAlgorithmException 
	 * @throws AttributeConfigurationException 
	 */
	public LegacyDataSource(String dataSourceConfigFile, String fieldsConfigFile, Logger customLogger, Map<String, Object> options) 
			throws FileNotFoundException, IOException, SAXException, InterpreterException, CertificateException, NoSuchAlgorithmException, KeyStoreException, AttributeConfigurationException {
		setOptions(options);
		isCustomLogger = (customLogger != null);
		initializeCustomOrTemporaryLogger(customLogger);

		// The extension check ignores case, so ".XML" also selects the XML parser.
		if(dataSourceConfigFile.toLowerCase().endsWith(".xml"))
		{
			FileInputStream fis = new FileInputStream(dataSourceConfigFile);
			// available() > 0 is the emptiness test. An empty .xml file is parsed with the
			// configuration-file parser instead, and the fields file is not used in that branch.
			if(fis.available() > 0)
			{
				// A null fields file name leads init to log a warning and keep the default
				// FieldManagerImpl. A fields file that cannot be opened closes the configuration.
				FileInputStream fieldsStream;
				try {
					fieldsStream = fieldsConfigFile==null?null:new FileInputStream(fieldsConfigFile);
				} catch (FileNotFoundException e) {
					fis.close();
					throw e;
				}
				init(fis, fieldsStream);
			}
			else
			{
				// an empty .xml file falls back to the configuration file parser
				fis.close();
				initWithConfParser(new ConfigContextFromFile(dataSourceConfigFile, workingDir), fieldsConfigFile);
			}
		} else {
			initWithConfParser(new ConfigContextFromFile(dataSourceConfigFile, workingDir), fieldsConfigFile);
		}
	}

	public LegacyDataSource(String dataSourceConfigFile, Map<String, Object> options) throws FileNotFoundException, IOException, SAXException, InterpreterException, CertificateException, NoSuchAlgorithmException, KeyStoreException, AttributeConfigurationException {
		this(dataSourceConfigFile, null, null, options);
	}
	
	/**
	 * Creates a datasource from the supplied configuration string.
	 * 
	 * @param configString
	 * 			  A string with contents of the datasource configuration file
	 * @param workingDir
	 *            working directory of datasource configuration
	 * @throws FileNotFoundException
	 * @throws InterpreterException
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws IOException
	 * @throws AttributeConfigurationException
	 */
	public LegacyDataSource(String configString, String workingDir) throws FileNotFoundException, InterpreterException,
			CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException,
			AttributeConfigurationException {
		this(configString, workingDir, (Logger) null);
	}

	/**
	 * Creates a datasource from the supplied configuration string.
	 * 
	 * @param configString
	 * 			  A string with contents of the datasource configuration file
	 * @param workingDir
	 *            working directory of datasource configuration
	 * @param customLogger
     *            The Java logger to use
	 * @throws FileNotFoundException
	 * @throws InterpreterException
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws IOException
	 * @throws AttributeConfigurationException
	 */
	public LegacyDataSource(String configString, String workingDir, Logger customLogger) throws FileNotFoundException, InterpreterException,
			CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException,
			AttributeConfigurationException {
		// options here is still the empty map from the field initialiser. Putting the directory in
		// first lets setOptions copy it into workingDir. No application-name is set, so the
		// configuration parser uses "datasource".
		options.put(WORKING_DIR, workingDir);
		setOptions(options);
		isCustomLogger = (customLogger != null);
		initializeCustomOrTemporaryLogger(customLogger);

		initWithConfParser(new ConfigContextFromString(configString), null);
	}

    /**
     * The counter is static, so it is shared by every instance. It starts at 0 and wraps to
     * Integer.MIN_VALUE after Integer.MAX_VALUE.
     */
    static synchronized int nextSequenceNumber() {
        return sequence++;
    }
    
    @Override
    public boolean isCustomLogger() { return isCustomLogger; }

	private void initializeCustomOrTemporaryLogger(Logger customLogger) {
		// The Configurables singleton gets the same logger. No queue handler is created, so
		// removeTemporaryLogger does nothing afterwards.
		if (isCustomLogger && customLogger != null) {
			logger = customLogger;
			Configurables.getInstance().setLogger(customLogger);
		} else {
			initialiseTemporaryLogger();
		}
	}

	private void initWithConfParser(ConfigFileContext cConfFile, String fieldsConfigFile)
			throws FileNotFoundException, InterpreterException,
			CertificateException, NoSuchAlgorithmException, KeyStoreException,
			IOException, AttributeConfigurationException {
		AttributeConfiguration Config;
		boolean enableDump;
		try {
			log(Level.INFO, DataSourceVersion.getInstance().toString()
					+ ": Started DataSource");
			DataSourceVersion.logSystemSettings(logger, Level.INFO);

			Interpreter interpreter = new Interpreter(logger);
			enableDump = checkIfDumping(interpreter);
			String AppName = (String) options.get(APP_NAME);
			if (AppName == null) {
				AppName = "datasource";
			}
			setupInterpreter(interpreter, AppName);

			// The interpreter is kept so addVersionInfoToHandshakeData can read the CPU and os
			// variables later. It is stored before parsing, so it is set even if parsing throws.
			this.interpreter = interpreter;
			rootAttribute = interpreter.interpretTextFile(cConfFile);
			// A fields file in the configuration language adds its add-field lines to the same
			// tree. A Fields.xml file is read after configuration, below.
			if (fieldsConfigFile != null && !fieldsConfigFile.toLowerCase().endsWith(".xml")) {
				rootAttribute = interpreter.interpretTextFile(new ConfigContextFromFile(fieldsConfigFile, workingDir));
			}
			Config = new AttributeConfiguration(rootAttribute, AppName,
					workingDir, getHostName());

			dataSourceConfiguration = Config.getDataSourceConfiguration();
			// This may end the JVM, either to print a requested option or variable, or because
			// dumping is enabled. It runs before configure(this), so an early exit never opens
			// sockets.
			checkForEarlyExitOptions(interpreter, Config, enableDump);

			Config.configure(this);

		} finally {
			removeTemporaryLogger();
		}
		if (fieldsConfigFile != null && fieldsConfigFile.toLowerCase().endsWith(".xml")) {
			InputStream fieldsXmlConfigStream = new FileInputStream(fieldsConfigFile);
			try {
				setFieldManager(configureFieldManagerUsingXMLStream(fieldsXmlConfigStream));
			} finally {
				fieldsXmlConfigStream.close();
			}
		}
		postConfigurationInit();
	}

	private String getHostName()
	{
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "UnknownHost";
		}
	}

	private boolean checkIfDumping(Interpreter interpreter)
	{
		boolean enableDump = false;
		
		String DumpAllow = System.getenv("DSDK_CONFIG_DUMP");
		String DumpDir = System.getenv("DSDK_CONFIG_DUMP_DIR");
		// Setting either variable turns on dump mode, which exits the process right after the file
		// is interpreted. This happens even if the values are invalid and no dump directory is
		// set.
		if(DumpAllow !=null || DumpDir != null)
		{
			enableDump = true; 
			// A dump directory is used only when DSDK_CONFIG_DUMP is exactly "complete" and the
			// directory already exists.
			if(DumpAllow != null	&& DumpDir != null 
					&& DumpAllow.equals("complete") 
					&& new File(DumpDir).exists())
			{
				interpreter.setDumpDir(new File(DumpDir));
			}
			else
			{
				String message = "Invalid Dump options: " + "DSDK_CONFIG_DUMP=" + DumpAllow + ", " + "DSDK_CONFIG_DUMP_DIR=" + DumpDir;
				log(Level.WARNING, message);
				System.out.println(message);
			}
		}
		return enableDump;
	}
	private void checkForEarlyExitOptions(Interpreter interpreter, AttributeConfiguration Config, boolean enableDump)
	{
		if(options.containsKey(CONFIG_OPTION_TO_RETURN))
		{
			String AttributeName = (String) options.get(CONFIG_OPTION_TO_RETURN);
			try{
				if(AttributeName.equals("*"))
				{
					// "*" prints the whole attribute tree. Any other value prints just that named
					// option.
					System.out.println(rootAttribute.toPrettyString(new StringBuilder(), ""));
				}
				else
				{
					System.out.println(Config.getAttributeValue(rootAttribute.getChildByName(AttributeName)));
				}
			}
			catch(Exception e){}
			System.exit(0);
		}
		if(options.containsKey(CONFIG_VARIABLE_TO_RETURN))
		{
			String var = (String) options.get(CONFIG_VARIABLE_TO_RETURN);
			try{
				System.out.println(Config.percentReplaces(interpreter.getVariableValue(var)));
			}
			catch(Exception e){}
			System.exit(0);
		}
		if (enableDump)
		{
			System.exit(0);
		}
	}
	
	private String setupInterpreter(Interpreter interpreter, String appName)
	{
		interpreter.setWorkingDir(workingDir);
		interpreter.setAttributeValue("application-name", appName);
		interpreter.setAttributeValue("log-dir", "%r/var");
		interpreter.setAttributeValue("pid-filename", "%r/var/%a.pid");
		String Arch = System.getProperty("sun.arch.data.model");
		String OSName = System.getProperty("os.name");
		String CPU = "x86";
		String OS = "";
		
		// An OS not matched here leaves os as an empty string. Windows gets the data-model width
		// appended, for example "win64".
		if(OSName.startsWith("Linux")) OS = "linux-gnu";
		else if(OSName.startsWith("Windows")) OS =  "win"+Arch;
		else if(OSName.startsWith("Mac")) OS =  "darwin";
		if(Arch.equals("64"))CPU = "x86_64";
		
		String Host = "";
		// An unresolved host leaves the variable empty. getHostName, by contrast, returns
		// "UnknownHost".
		try {Host = InetAddress.getLocalHost().getHostName();} catch (UnknownHostException e) {}
		
		interpreter.setVariableValue("os", OS);
		interpreter.setVariableValue("application", appName);
		interpreter.setVariableValue("host", Host);
		interpreter.setVariableValue("CPU", CPU);
		interpreter.setVariableValue("JVM_PATH", "");
		interpreter.setVariableValue("MAJOR_VERSION", "6");
		interpreter.setVariableValue("MINOR_VERSION", "0");
		// Set by the --config-base-location switch, for "include-file ${CONFIG_BASE}x.conf".
		interpreter.setVariableValue("CONFIG_BASE", System.getProperty("CONFIG_BASE", ""));
		
		return appName;
	}
	private void init(InputStream dataSourceConfigXmlStream, InputStream fieldsConfigXmlStream) throws IOException,
			SAXException {
		initialiseTemporaryLogger();
		log(Level.INFO, DataSourceVersion.getInstance().toString() +": Started DataSource");
		DataSourceVersion.logSystemSettings(logger, Level.INFO);
		try {
			XMLDataSourceConfig dataSourceConfig = new XMLDataSourceConfig(this);
			dataSourceConfig.parse(dataSourceConfigXmlStream, null);
			setPacketLog(dataSourceConfig.getPacketLog());
			// The XML holds no text configuration, so every lookup gives its default.
			dataSourceConfiguration = new AttributeConfiguration(new MutableAttribute(null, "root"), name, workingDir,
					getHostName()).getDataSourceConfiguration();
		} catch (Throwable e) {
			// init does not reach the fields stream below, so it is closed here.
			try { if (fieldsConfigXmlStream != null) fieldsConfigXmlStream.close(); } catch (IOException ignore) { }
			throw e;
		} finally {
			// The configuration stream is closed even when parsing fails. The temporary logger is
			// removed here, before the fields file is read.
			try { if (dataSourceConfigXmlStream != null) dataSourceConfigXmlStream.close(); } catch (IOException ignore) { }
			removeTemporaryLogger();
		}
		
		if (fieldsConfigXmlStream == null) {
			log(Level.WARNING, "Fields configuration has not been loaded - using default");
		} else {
			try
			{
				setFieldManager(configureFieldManagerUsingXMLStream(fieldsConfigXmlStream));
			}
			finally
			{
				// The fields stream is closed whether or not configuring the field manager
				// succeeds.
				try { fieldsConfigXmlStream.close(); } catch (IOException ignore) { }
			}
		}
		postConfigurationInit();
	}
	
	private void setOptions(Map<String, Object> opts){
		if (opts != null) {
			// The caller's map itself becomes the options map. A null map keeps the empty default
			// and a working directory of ".".
			options = opts;
			if (options.containsKey(WORKING_DIR)) {
			   workingDir = (String)options.get(WORKING_DIR);
			}
		}
	}
	
	private void postConfigurationInit()
	{
		// sendDirect is always a fresh SendDirect. sendManager keeps any manager set during
		// configuration and falls back to sendDirect only if none was set.
		sendDirect = new SendDirect(this);
		if (sendManager == null) {
			sendManager = sendDirect;
		}
		// RequestDiscardOperations is given the live peers list, not a copy, so it sees the peers
		// configured before this point.
		requestDiscardOperations = new RequestDiscardOperations(this, peers);
		statusOperations = new StatusOperations(this);
		addVersionInfoToHandshakeData();
	}

	/**
	 * The handshake entries go only to peers that exist at this moment, so this has to run after
	 * configuration has added them. hostname is the configured listen address, "localhost" by
	 * default. The platform entry is added only with the configuration-file parser, for example
	 * "platform=x86_64-linux-gnu".
	 */
	private void addVersionInfoToHandshakeData() {
		JarResourceVersion datasrcVersion = DataSourceVersion.getInstance();
		// -1 adds the data to every peer
		addPeerExtraHandshakeData(-1, 
				String.format("technology=DSSJ"));
		addPeerExtraHandshakeData(-1, 
				String.format("datasrc-version=%s-%s", datasrcVersion.getVersion(), datasrcVersion.getBuildNumber()));
		addPeerExtraHandshakeData(-1, 
				String.format("hostname=%s", address));
		if(interpreter != null)
		{
			String confCPU = interpreter.getVariableValue("CPU");
			String confOS = interpreter.getVariableValue("os");
			addPeerExtraHandshakeData(-1, 
					String.format("platform=%s-%s", confCPU, confOS));
		}
	}

	private boolean isXmlConfiguration(File configFile) {
		try {
			BufferedReader br = new BufferedReader(new FileReader(configFile));
			return br.readLine().startsWith("<");
		} catch (IOException e) {
		}
		return true;
	}


	/**
	 * Used to retrieve the logger associated with this datasource.
	 * 
	 * @return The Java logger instance used internally.
	 */
	@Override
	public Logger getLogger() {
		return logger;
	}

	
    /**
     * Add your own logger to datasource. Pending log records from the
     * temporary logger are forwarded to it. A <code>null</code> logger
     * is ignored.
     * 
     * @param newLogger
     *            The Java logger instance
     * @throws IllegalStateException
     *            if a custom logger was passed into the constructor
     */
    @Override
    public void setLogger(Logger newLogger) {
		if (newLogger == null)
			return;
		// With a logger passed to the constructor, a logger set by configuration causes an
		// IllegalStateException rather than a silent replacement.
		throwExceptionWhenCustomLoggerOverridesConfiguration();
		logger = newLogger;
		if (queueHandler != null) {
			queueHandler.close();
			sendAllPendingLogRecords();
		}
		Configurables.getInstance().setLogger(newLogger);
	}
	
	/**
	 * sets packet log
	 * 
	 * @param packetLog
	 *            packet log to be used for logging messages
	 */
	@Override
	public void setPacketLog(PacketLog packetLog) {
		this.packetLog = packetLog;
	}

	/**
	 * gets packet log associated with this datasource
	 */
	@Override
	public PacketLog getPacketLog() {
	    return this.packetLog;
	}

	private void throwExceptionWhenCustomLoggerOverridesConfiguration() {
		if (isCustomLogger) throw new IllegalStateException("Logger must be either configured in your DataSource configuration file or passed into the constructor");
	}
	
	private void sendAllPendingLogRecords() {
		final Object[] records = queueHandler.getLogRecords();
		// Queued records are replayed into the new logger in arrival order. logger must already be
		// the new one when this runs.
		for(int i=0; i<records.length; i++) logger.log((LogRecord) records[i]);
		queueHandler.flush();
		queueHandler = null;
	}

	/**
	 * Until a real logger arrives, records are queued with level ALL and no parent handlers, so
	 * nothing is filtered and nothing reaches the console. An existing logger (custom or set) is
	 * left alone.
	 */
	private synchronized void initialiseTemporaryLogger() {
		if (logger != null) return;
		queueHandler = new QueueHandler();
		logger = Logger.getAnonymousLogger();
		logger.setLevel(Level.ALL);
		logger.setUseParentHandlers(false);
		logger.addHandler(queueHandler);
	}

	private void removeTemporaryLogger() {
		// If configuration already called setLogger, queueHandler is null and this returns at
		// once. Otherwise the handler is detached and closed without forwarding its records.
		if (queueHandler == null) return;
		logger.removeHandler(queueHandler);
		queueHandler.close();
		queueHandler.flush();
		queueHandler = null;
	}

	private void log(Level level, String msg) {
		logger.log(level, msg);
	}

	private void log(Level level, String msg, Object... params) {
		logger.log(level, msg, params);
	}

	private void logThrowable(Level level, String msg, Throwable t) {
		logger.log(level, msg, t);
	}

	/**
	 * Used to retrieve the local address to which this datasource is bound for
	 * standard sockets.
	 * 
	 * @return The local address for listening
	 * @see #setAddress(String)
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * This method returns the port to which this datasource is bound to accept
	 * standard socket peer connections.
	 * 
	 * @return The port to which this datasource accepts connections, if non-zero.
	 * @see #setPort(int)
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Used to configure the local address to which this datasource listens for
	 * standard peer connections.
	 * 
	 * @param address
	 *            The local address.
	 * @see #setPort(int)
	 * @see #setSSLAddress(String)
	 */
	@Override
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Used to assign the port to which this datasource listens for standard
	 * peer connections.
	 * 
	 * @param port
	 *            The local port.
	 * @see #setSSLPort(int)
	 * @see #setAddress(String)
	 */
	@Override
	public void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * This method returns the address to which this datasource is bound to accept
	 * SSL socket peer connections.
	 * 
	 * @return The address to which this datasource accepts SSL connections.
	 * @see #setSSLAddress(String)
	 */
	public String getSSLAddress() {
		return sslAddress;
	}

	/**
	 * Used to configure the local address to which this datasource listens for
	 * SSL peer connections.
	 * 
	 * @param sslAddress
	 *            The local address.
	 * @see #setSSLPort(int)
	 * @see #setAddress(String)
	 */
	@Override
	public void setSSLAddress(String sslAddress) {
		this.sslAddress = sslAddress;
	}
	
	/**
	 * This method returns the port to which this datasource is bound to accept
	 * SSL connections.
	 * 
	 * @return The port to which this datasource accepts SSL connections, if non-zero.
	 * @see #setSSLPort(int)
	 */
	public int getSSLPort() {
		return sslPort;
	}

	/**
	 * Used to assign the port to which this datasource listens for SSL peer
	 * connections
	 * 
	 * @param port
	 *            The local port.
	 * @see #setPort(int)
	 * @see #setSSLAddress(String)
	 */
	@Override
	public void setSSLPort(int port) {
		sslPort = port;
	}

	/**
	 * Used to set the symbolic name of this datasource.
	 * 
	 * @param appName
	 *            The name
	 */
	@Override
	public void setAppName(String appName) {
		this.name = appName;
	}
	
	/**
	 * Used to configure the SSL context for this datasource.
	 * 
	 * @param sslSocketFactoryGenerator
	 *            The SSLSocketFactoryGenerator for this datasource.
	 */
	@Override
	public void setSSLSocketFactoryGenerator(SSLSocketFactoryGenerator sslSocketFactoryGenerator) {
		this.sslSocketFactoryGenerator = sslSocketFactoryGenerator;
	}
	
	/**
     * Used to configure the cipher suites of the SSL server socket. If not
     * set the default cipher suites will be used.
     * 
     * @param cipherSuites
     *            Array of Strings of the cipher suites that shall be enabled for this datasource.
     */
	@Override
	public void setCipherSuites(String cipherSuites[]) {
		this.cipherSuites = cipherSuites;
	}

	/**
	 * Primary method to start the datasource listening for inbound connections,
	 * if applicable. To stop the datasource, call
	 * {@link #stop()}.
	 */
	public void start() {
		logger.log(Level.INFO,"Starting DataSource - Version " + DataSourceVersion.getInstance().getBuildNumber());
		if ( null != rootAttribute )
			rootAttribute.printListNotUsed(logger);
		
		// shouldBeUp must be true before the read thread starts, because listenLoop exits as soon
		// as it reads false. If the socket cannot be created, the RuntimeException propagates and
		// no read thread is started.
		shouldBeUp = true;
		startPeers();
		createStandardSinkSocket();
		
		startReadThread();
	}

	private void startPeers() {
		for (Peer peer : peers) {
			boolean shouldConnectPeerOnStartup = (peer.getFlags() & PeerInfo.F_NOCONNECT) == 0;
			if (shouldConnectPeerOnStartup){
				peer.connect();
			}else{
				logger.log(Level.INFO, "Not starting peer number {0} due to NOCONNECT flag in configuration", peer.getPeerNumber());
			}
		}
	}

	synchronized private void startReadThread() {
		if (thread == null) {
			// Only one read thread exists at a time. run() clears this field on exit so the thread
			// can be started again.
			thread = new Thread(this, "datasource.init");
			thread.start();
		}		
	}

	private boolean isSSLSocket() {
		return sslPort != 0;
	}
	
	/**
	 * Used to retrieve the symbolic name of this datasource.
	 * 
	 * @return The name of this datasource.
	 */
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void addPeer(Peer peer) {
		peers.add(peer);
	}
	
	/**
	 * Used to create an instance of the delay manager which allows
	 * the datasource application to inhibit the sending of updates
	 * if necessary.
	 * 
	 * @return A new DelayManager instance.
	 */
	@Override
	public DelayManager createDelayManager() {
		return new DelayManager(this);
	}
	
	Peer peer(int peerNum) {
		return peers.get(peerNum);
	}

	@Override
	public void run() {
		try
		{
			log(Level.INFO, "Thread name: " + Thread.currentThread().getName());
			// Replay runs on the read thread before accept() is first called. Inbound peers are
			// therefore not accepted until the replay finishes.
			if (replayManager != null) {
			    try {
					replayManager.replay(dsUpdateListener);
				} catch (ReplayException e) {
					log(Level.SEVERE, e.toString());
				}
			}
			// When port and sslPort are both non-zero, createStandardSinkSocket has already made
			// the SSL socket, since it checks sslPort first. Here only the thread name differs. If
			// neither port is set, the thread just runs the replay and exits.
			if (isPlainOldSocket()) {
				Thread.currentThread().setName("datasource.server");
				listenLoop();
			} else if (isSSLSocket()) {
				Thread.currentThread().setName("datasource.sslserver");
				listenLoop();
			}
		}
		finally
		{
			// Clearing thread lets startReadThread start a fresh thread after
			// setStatusDown/setStatusUp. The listening flag is reset under listeningLock with
			// notifyAll, which is what releases setStatusDown.
			thread = null;
			SocketUtils.closeQuietly(listeningSocket);
			synchronized (listeningLock) {
				listening = false;
				listeningLock.notifyAll();

				if (listeningSocket != null) {
					log(Level.INFO, "DataSource Server is no longer listening");
				}
			}
		}
	}

	private void listenLoop() {
        log(Level.INFO, isSSLSocket() ? 
        		"Accepting SSL connections on Port " + sslPort : 
        		"Accepting connections on Port " + port);
    	// The loop runs until shouldBeUp is false. A failed accept or handshake is logged and the
    	// loop goes on to the next connection.
    	while (shouldBeUp) {
        	Socket sock = null;
    		try {
    			boolean foundPeer = false;
        		sock = listeningSocket.accept();
        		PendingPeer pendingPeer = new PendingPeer(sock, logger);
        		if (readPeerInfo(pendingPeer, sock)) {
        			PeerInfo peerInfo = pendingPeer.getPeerInfo();
	        		// Peers are tried in list order, and the first one that accepts the connection
	        		// and validates the certificate takes the socket.
	        		for (Peer peer : peers) {
	        			if (peer.canAcceptConnection(peerInfo) && peer.validatePeerCertificate(sslSocketFactoryGenerator, sock)) {
			    			log(Level.INFO, "Accepted peer connection from peer {0} on socket {1}", peerInfo, getSocketInfo(sock));
	        				peer.acceptConnection(pendingPeer);
	        				foundPeer = true;
        					break;
	        			}
	        		}
	    			if (!foundPeer) {
	    				log(Level.INFO, "Rejecting peer {0} on socket {1}", peerInfo, getSocketInfo(sock));
	    			}       					
        		}
        		// Any socket not handed to a peer is closed here, including one whose handshake
        		// could not be read.
        		if (!foundPeer) {
            		SocketUtils.closeQuietly(sock);
        		}
    		} catch (Throwable t) {
    			// When setStatusDown closes the listener, accept() throws and the failure is
    			// logged here. The loop then ends because shouldBeUp is already false.
    			logThrowable(Level.WARNING, "Datasource read socket closed " + getSocketInfo(sock), t);
        		SocketUtils.closeQuietly(sock);
        	}
        }
	}

	private boolean readPeerInfo(PendingPeer pendingPeer, Socket sock) throws SocketException {
		log(Level.INFO, "Accepted socket connection from {0}", getSocketInfo(sock));
		// The field already holds milliseconds, as setSoTimeout expects. Only a value of 0 set
		// through setPeerConnectionTimeout lets the handshake read block indefinitely.
		sock.setSoTimeout(peerConnectionTimeoutMillis);
		boolean readPeerInfo = pendingPeer.readPending();
		// The timeout applies only to reading the peer handshake. Resetting it to 0 stops an
		// established connection from timing out while idle.
		sock.setSoTimeout(INFINITY);
		if (!readPeerInfo) {
			log(Level.INFO, "Rejected connection on socket {0} - unrecognised protocol / aborted connection", getSocketInfo(sock));
		}
		return readPeerInfo;
	}

	private String getSocketInfo(Socket sock) {
		return SocketUtils.getSocketInfo(sock, isSSLSocket());
	}

	/**
	 * Please use {@link #setDSRequestListener} in preference.
	 * 
	 * @deprecated Use setDSRequestListener instead
	 */
	@Deprecated
	public void addDSRequestListener(DSRequestListener requestListener) {
		setDSRequestListener(requestListener);
	}
	
	/**
	 * Add a callback listener to handle <code>Request</code> messages.
	 * 
	 * @param requestListener
	 *            The listener to use.
	 */
	public void setDSRequestListener(DSRequestListener requestListener) {
		// If a proxy listener is installed, the new listener is handed to the proxy and the proxy
		// stays in place. Otherwise the field is replaced. The same pattern applies to every
		// set*Listener and to setDSSendManager below.
		if(this.dsRequestListener != null && this.dsRequestListener instanceof DSProxyRequestListener) 
			((DSProxyRequestListener)this.dsRequestListener).setDSRequestListener(requestListener);
		else
			this.dsRequestListener = requestListener;
	}
	
	/**
	 * Please use {@link #setDSDiscardListener} in preference.
	 * 
	 * @deprecated use setDSDiscardListener instead
	 */
	@Deprecated
	public void addDSDiscardListener(DSDiscardListener discardListener) {
		setDSDiscardListener(discardListener);
	}

	/**
	 * Add a callback listener to handle <code>Discard</code> messages. Discard
	 * messages occur when a peer instructs the datasource that no further
	 * update are required for a given subject or set of subjects.
	 * 
	 * @param discardListener
	 *            The listener to use.
	 */
	public void setDSDiscardListener(DSDiscardListener discardListener) {
		if(this.dsDiscardListener != null && this.dsDiscardListener instanceof DSProxyDiscardListener) 
			((DSProxyDiscardListener)this.dsDiscardListener).setDSDiscardListener(discardListener);
		else
			this.dsDiscardListener = discardListener;
	}
	
	/**
	 * Please use {@link #setDSUpdateListener} in preference.
	 * 
	 * @deprecated use setDSUpdateListener instead
	 */
	@Deprecated
	public void addDSUpdateListener(DSUpdateListener updateListener) {
		setDSUpdateListener(updateListener);
	}

	/**
	 * Add a callback listener to handle <code>Update</code> messages. Update
	 * messages occur when a peer datasource sends updates to the locally hosted
	 * datasource application.
	 * 
	 * @param updateListener
	 *            The listener to use.
	 */
	public void setDSUpdateListener(DSUpdateListener updateListener) {
		if(this.dsUpdateListener != null && this.dsUpdateListener instanceof DSProxyUpdateListener)
			((DSProxyUpdateListener)this.dsUpdateListener).setDSUpdateListener(updateListener);
		else
			this.dsUpdateListener = updateListener;
	}
	
	/**
	 * Please use {@link #setDSNoDataListener} in preference.
	 * 
	 * @deprecated use setDSNoDataListener instead
	 */
	@Deprecated
	public void addDSNoDataListener(DSNoDataListener noDataListener) {
		setDSNoDataListener(noDataListener);
	}

	/**
	 * Add a callback listener to handle <code>NoData</code> messages.
	 * 
	 * @param noDataListener
	 *            The listener to use.
	 */
	public void setDSNoDataListener(DSNoDataListener noDataListener) {
		if(this.dsNoDataListener != null  && this.dsNoDataListener instanceof DSProxyNoDataListener)
			((DSProxyNoDataListener)this.dsNoDataListener).setDSNoDataListener(noDataListener);
		else	
			this.dsNoDataListener = noDataListener;
	}
	
	/**
	 * Please use {@link #setDSMessageListener} in preference.
	 * 
	 * @deprecated use setDSMessageListener instead
	 */
	@Deprecated
	public void addDSMessageListener(DSMessageListener messageListener) {
		setDSMessageListener(messageListener);
	}
	
	/**
	 * Add a callback listener to handle <code>Message</code> messages.
	 * 
	 * @param messageListener
	 *            The listener to use.
	 */
	public void setDSMessageListener(DSMessageListener messageListener) {
		if(this.dsMessageListener != null  && this.dsMessageListener instanceof DSProxyMessageListener)
			((DSProxyMessageListener)this.dsMessageListener).setDSMessageListener(messageListener);
		else	
			this.dsMessageListener = messageListener;
	}

	/**
	 * Please use {@link #setDSStatusListener} in preference.
	 * 
	 * @deprecated use setDSStatusListener instead
	 */
	@Deprecated
	public void addDSStatusListener(DSStatusListener statusListener) {
		setDSStatusListener(statusListener);
	}
	
	/**
	 * Add a callback listener to handle <code>Status</code> messages.
	 * 
	 * @param statusListener
	 *            The listener to use.
	 */
	public void setDSStatusListener(DSStatusListener statusListener) {
		if(this.dsStatusListener != null  && this.dsStatusListener instanceof DSProxyStatusListener)
			((DSProxyStatusListener)this.dsStatusListener).setDSStatusListener(statusListener);
		else	
			this.dsStatusListener = statusListener;
	}

	/**
	 * Please use {@link #setDSSendManager} in preference.
	 * 
	 * @deprecated use setDSSendManager instead
	 */
	@Deprecated
	public void addDSSendManager(DSSendManager dsSendManager) {
		setDSSendManager(dsSendManager);
	}

	/**
     * Add a callback listener to handle sending updates to peers.
     * <code>DSSendManager.send(DSPacket p)</code> is called every time data is
     * ready to be sent.
     * 
     * @param dsSendManager
     *            The listener to use.
     */
	public void setDSSendManager(DSSendManager dsSendManager) {
		if(this.sendManager != null   && this.sendManager instanceof DSProxySendManager)
			((DSProxySendManager)this.sendManager).setDSSendManager(dsSendManager);
		else	
			this.sendManager = dsSendManager;
	}
	
	/**
	 * Remove the listener that handles <code>Request</code> messages.
	 */
	public synchronized void removeDSRequestListener() {
		// This clears the field even when it holds a proxy. A later set call then installs the
		// listener directly, without the proxy.
		this.dsRequestListener = null;
	}
	
	/**
	 * Remove the listener that handles <code>Discard</code> messages.
	 */
	public synchronized void removeDSDiscardListener() {
		this.dsDiscardListener = null;
	}

	/**
	 * Remove the listener that handles <code>Update</code> messages.
	 */
	public synchronized void removeDSUpdateListener() {
		this.dsUpdateListener = null;
	}

	/**
	 * Remove the listener that handles <code>NoData</code> messages.
	 */
	public synchronized void removeDSNoDataListener() {
		this.dsNoDataListener = null;
	}

	/**
	 * Remove the listener that handles <code>Message</code> messages.
	 */
	public synchronized void removeDSMessageListener() {
		this.dsMessageListener = null;
	}

	/**
	 * Remove the listener that handles <code>Status</code> messages.
	 */
	public synchronized void removeDSStatusListener() {
		this.dsStatusListener = null;
	}

	/**
	 * All receive* callbacks synchronize on this instance. A listener that blocks therefore holds
	 * up callbacks from every peer, and the remove* methods wait until it returns.
	 */
	synchronized void receiveRequest(int peerNum, String[] subject) {
		if (dsRequestListener != null) {
			log(Level.FINEST, "Entering client callback: DSRequestListener.receiveRequest() [num: {0}, subjects: {1}]", peerNum , Arrays.toString(subject));
			dsRequestListener.receiveRequest(peerNum, subject);
			log(Level.FINEST, "Exited client callback: DSRequestListener.receiveRequest()");
		}
	}
	
	synchronized void receiveDiscard(int peerNum, String[] subject) {
		if (dsDiscardListener != null) {
			log(Level.FINEST, "Entering client callback: DSDiscardListener.receiveDiscard() [num: {0}, subjects: {1}]", peerNum , Arrays.toString(subject));
			dsDiscardListener.receiveDiscard(peerNum, subject);
			log(Level.FINEST, "Exited client callback: DSDiscardListener.receiveDiscard()");
		}
	}
	
	synchronized void receiveUpdate(int peerNum, DSData data) {
    	// The listeners are read at call time, so a listener removed before this point is passed
    	// as null.
    	requestDiscardOperations.receiveUpdate(peerNum, name, latencyChainManager, fieldManager, data, dsUpdateListener);
    }

	synchronized void receiveNoData(int peerNum, String subject, int flags) {
		requestDiscardOperations.receiveNoData(peerNum, subject, flags, dsNoDataListener, dsStatusListener);
	}
	
	synchronized void receiveMessage(int peerNum, int messageType, int messageId, String msg) {
		requestDiscardOperations.receiveMessage(peerNum, messageType, messageId, msg, dsMessageListener);		
	}
	
	synchronized void receiveStatus(int peerNum, String subject, int flags, int messageType, String msg) {
		requestDiscardOperations.receiveStatus(peerNum, subject, flags, messageType, msg, dsStatusListener);		
	}
	
	/**
	 * dsMappingListener is never null: setDSMappingListener and removeDSMappingListener substitute
	 * a NullMappingListener.
	 */
	synchronized void receiveMapping(int peerNum, DSMap map) {
		requestDiscardOperations.receiveMapping(peerNum, map, dsMappingListener);		
	}
	
	/**
	 * The number of peers configured for this datasource.
	 * 
	 * @return Number of peers.
	 */
	public int numberOfPeers() {
		return peers.size();
	}
	
	/**
	 * Returns the ID of the remote side of a given peer.
	 * 
	 * @param peerNum
	 *            The number of the peer
	 * @return The ID of the given peer.
	 */
	public int getPeerIdOfPeer(int peerNum) {
		// Peer numbers are indexes into the peers list. An out-of-range number throws
		// IndexOutOfBoundsException from List.get.
		return peers.get(peerNum).getRemote().getId();
	}

	/**
	 * Retrieve the symbolic name of the peer.
	 * 
	 * @param peer
	 *            The number of the peer.
	 * @return The symbolic name of the peer.
	 */
	public String peerName(int peer) {
		return peers.get(peer).getRemote().getName();
	}

	/**
	 * Retrieve the flags for the given peer.
	 * 
	 * @param peer
	 *            The number of the peer.
	 * @return The flags of the peer.
	 */
	public int peerFlags(int peer) {
		return peers.get(peer).getRemote().getFlags();
	}
	
	/**
	 * Retrieve the type of the peer.
	 * 
	 * @param peer
	 *            The number of the peer.
	 * @return The type of the peer.
	 */
	public int peerType(int peer) {
		return peers.get(peer).getRemote().getType();
	}

	/**
	 * Please use {@link #isPeerUp} in preference.
	 * 
	 * @deprecated Use isPeerUp instead
	 */
	@Deprecated
	public boolean peerUp(int peer) {
		return isPeerUp(peer);
	}

	/**
	 * Returns <code>true</code> if the specified peer is available.
	 * 
	 * @param peer
	 *            The number of the peer.
	 * @return <code>true</code> if the peer is up.
	 */
	public boolean isPeerUp(int peer) {
		return peers.get(peer).isUp();
	}

	DSSetI peersUp() {
		return peersUp;
	}
	
	DSSetI peersActive() {
		return peersActive;
	}

	
	/**
	 * Send updates to all peers through the configured send manager.
	 * 
	 * @param packet
	 *            A <code>DSPacket</code> representing the updates.
	 */
	void send(DSPacket packet) {
		// This goes through the configured send manager, or through SendDirect if none was
		// configured. sendDirect below always bypasses a configured manager.
		sendManager.send(packet);
	}
	
	void sendDirect(DSPacket packet) {
		sendDirect.send(packet);
	}
	
	
	/**
	 * Send updates to a specific peer.
	 * 
	 * @param peerNumber
	 *            The peer to which to send.
	 * @param packet
	 *            A <code>DSPacket</code> representing the updates.
	 */
	void sendToPeer(int peerNumber, DSPacket packet){
		peers.get(peerNumber).send(packet);
	}

	/**
	 * Add extra data into the handshake message to be sent to a specified endpoint
	 * 
	 * @param peerNum
	 *            The peer to which to send the extra handshake data, -1 will send to all
	 * @param extraData
	 *            The extra data to be included in the handshake message
	 */
	void addPeerExtraHandshakeData(int peerNum, String extraData)
	{
		// Indexes past the end are ignored. -1 passes this check and means every peer currently in
		// the list.
		if(peerNum >= peers.size()) return;
		
		if(peerNum == -1)
		{
			for (Peer peer : peers) peer.addExtraHandshakeData(extraData);
		}
		else
		{
			peer(peerNum).addExtraHandshakeData(extraData);
		}
	}
	
	private FieldManager configureFieldManagerUsingXMLStream(InputStream fieldConfigXmlStream) {
		XMLFieldManagerConfig fieldManagerConfig = null;
        try {
        	fieldManagerConfig = new XMLFieldManagerConfig();
        	fieldManagerConfig.addLogger(logger);
			fieldManagerConfig.parse(fieldConfigXmlStream, null);
		} catch (SAXException e) {
			// A fields file that cannot be read leaves the field manager in place.
			log(Level.CONFIG, "Failed to parse ");
			return getFieldManager();
		} catch (IOException e) {
			log(Level.CONFIG, "Exception configuring field manager");
			return getFieldManager();
		}
		return null == fieldManagerConfig ? null : (FieldManager) fieldManagerConfig.getConfiguredObject();
	}
	
	private void bindSocket(ServerSocket serverSocket, String addressToBindTo, int portToBindTo) throws IOException {
		// SO_REUSEADDR only takes effect if it is set before bind, so this must stay ahead of the
		// bind call. It lets a restarted listener rebind the port while old connections are still
		// in TIME_WAIT.
		serverSocket.setReuseAddress(true);
		// The literal "localhost" binds the wildcard address, because new InetSocketAddress(port)
		// with no host means every local interface. So the default address accepts connections on
		// all interfaces, not only loopback. Any other value is resolved and bound as given.
		InetSocketAddress addressOfSocket = "localhost".equals(addressToBindTo) ? new InetSocketAddress(portToBindTo) : 
			new InetSocketAddress(InetAddress.getByName(addressToBindTo), portToBindTo);
		// The backlog is 50 pending connections. Connections beyond that may be refused by the OS
		// before accept() sees them.
		serverSocket.bind(addressOfSocket, 50);
    }

    private void createStandardSinkSocket() {
		// An open listener is reused, so calling this again from setStatusUp cannot bind the port
		// twice. A closed or null socket is recreated.
		if (listeningSocket != null && !listeningSocket.isClosed()) return;
		if (isSSLSocket()) {
			try {
				log(Level.INFO, "Attempting to create SSL Server Socket on Port " + sslPort);
				// The SSL server requires client certificates. The enabled cipher suites are
				// changed only when setCipherSuites supplied an array; otherwise the factory
				// defaults stay.
				listeningSocket = sslSocketFactoryGenerator.createSSLServerSocketFactory().createServerSocket();
		        ((SSLServerSocket)listeningSocket).setNeedClientAuth(true);
		        ((SSLServerSocket)listeningSocket).setUseClientMode(false);
		        if(cipherSuites != null) {
		        	((SSLServerSocket)listeningSocket).setEnabledCipherSuites(cipherSuites);
		        	logger.log(Level.INFO, "Setting SSL Socket Cipher Suites: " + Arrays.toString(cipherSuites));
		        }
		        bindSocket(listeningSocket, sslAddress, sslPort);
				// listening is set true here but only cleared by the read thread's exit. Starting
				// the read thread must follow, or setStatusDown would wait forever.
				listening = true;
			} catch (IOException e) {
				throw new RuntimeException("DataSource SSL Server cannot listen on Port " + sslPort, e);
			}
			catch (GeneralSecurityException e) {
				throw new RuntimeException("DataSource SSL Server cannot start on Port " + sslPort, e);
			}
		} else if (isPlainOldSocket()) {
			try
			{
				log(Level.INFO, "Attempting to create Server Socket on Port " + port);
				listeningSocket = new ServerSocket();
				bindSocket(listeningSocket, address, port);
				listening = true;
			}
			catch (IOException e)
			{
				throw new RuntimeException("DataSource Server cannot listen on Port " + port, e);
			}
		}
	}
	
	boolean isPlainOldSocket() {
		return port != 0;
	}

	public RequestDiscardOperations getRequestDiscardOperations() {
		return requestDiscardOperations;
	}

	void setRequestDiscardOperations(RequestDiscardOperations requestDiscardOperations) {
		this.requestDiscardOperations = requestDiscardOperations;
	}

	public StatusOperations getStatusOperations() {
		return statusOperations;
	}
	
	/**
	 * Get the maximum time in milliseconds to wait for peer connections before the connection timeout.
	 * 
	 * @return Number of milliseconds to wait for connections.
	 */
	public int getPeerConnectionTimeout() {
		// Returns the stored value in milliseconds, not the seconds that were passed to
		// setPeerConnectionTimeout.
		return peerConnectionTimeoutMillis;
	}
	
	/**
	 * Set the maximum time in seconds to wait for peer connections before the connection timeout.
	 * 
	 * @param peerConnectionTimeout Number of seconds to wait for connections.
	 */
	public void setPeerConnectionTimeout(int peerConnectionTimeout) {
		// Seconds in, milliseconds stored: for example 5 becomes 5000.
		this.peerConnectionTimeoutMillis = peerConnectionTimeout*1000;
	}

	public UDPSignal getUDPSignal() {
		return udpSignal;
	}

	/**
	 * Sets the UDP signal.
	 * 
	 * @param udpSignal the UDPSignal to set
	 */
	@Override
	public void setUDPSignal(UDPSignal udpSignal) {
		this.udpSignal = udpSignal;
	}

	/**
	 * Called by configuration, ignored by legacy.
	 * 
	 * @param id The configuration id.
	 */
	@Override
	public void setId(int id) { }

	public ReplayManager getReplayManager() {
		return replayManager;
	}

	/**
	 * Used to configure a {@link ReplayManager} that will control a 'replay' mechanism
	 * for the datasource application. If a replay manager is configured, it replays
	 * updates to the update listener when the read thread starts.
	 * 
	 * @param replayManager
	 *            The replay manager to use.
	 */
	@Override
	public void setReplayManager(ReplayManager replayManager) {
		this.replayManager = replayManager;
	}
	
	/**
     * Ignored.
     * 
     * @param sendDownPeers
     *            boolean true to send to disconnected peers
	 */
	@Override
	public void setSendToDisconnectedPeers(boolean sendDownPeers) {
	}

	public LatencyChainManager getLatencyChainManager() {
		return latencyChainManager;
	}

	/*
	 * Sets the LatencyChainManager used by this datasource.
	 */
	@Override
	public void setLatencyChainManager(LatencyChainManager lat) {
		this.latencyChainManager = lat;
	}  
	
    public JMXManager getJmxManager() {
        return jmxManager;
    }
    
    
	/*
	 * Allows any logic that registers an object with an mbean server to hold a
	 * reference to this instance so it can remove it when the datasource is
	 * shutdown.
	 */
    @Override
    public void setJmxManager(JMXManager jmxManager) {
        this.jmxManager = jmxManager;
    }    

	@Override
	public Peer createPeer(int peerIndex) {
		return new Peer(this, peerIndex);
	}
	
	public PatternManager getPatternManager() {
		return patternManager;
	}

	/**
	 * Used to configure a {@link PatternManager} which can be used to store
	 * patterns of subjects.
	 * 
	 * @param patternManager
	 *            The pattern manager to use.
	 */
	@Override
	public void setPatternManager(PatternManager patternManager) {
		this.patternManager = patternManager;
	}

	/**
	 * Instructs the datasource to terminate all network I/O operations. It is necessary to do this
	 * before you attempt to terminate your application.
	 */
	public void stop() {
		logger.log(Level.INFO,"Stopping DataSource - Version " + DataSourceVersion.getInstance().getBuildNumber());
		// Clearing this first makes listenLoop stop once the listener is closed by setStatusDown
		// below.
		shouldBeUp = false;
		
        if (jmxManager != null) {
            jmxManager.unRegisterAllMBeans();
            try {
            	jmxManager.stop();
            } catch(IOException ioe) {
            	log(Level.WARNING, "Failed to stop JMX connector");
            }
        }
		
        // sendManager and sendDirect can be the same object, so its timers may appear twice.
        // Timer.cancel can safely be repeated. Null entries are skipped.
        for (Timer timer : getAllTimers()) {
			if (timer != null)
				timer.cancel();
		}
		setStatusDown();
		if (udpSignal != null)
			udpSignal.close();
		for (Peer p : peers)
		    p.terminate();
		// The loggers are closed last so that the shutdown steps above are still recorded.
		stopLoggers();
	}
	
	private void stopLoggers() {
        if (packetLog != null) {
            packetLog.close();
        }
        for(Handler handler : logger.getHandlers()) {
            if(handler instanceof EventLogHandler) { 
                handler.close();
                // The logger is shared by the JVM, so a datasource configured later must find no
                // closed handler on it.
                logger.removeHandler(handler);
            }
        }
	}
	
	/**
     * Marks DataSource as down. This will stop the datasource from accepting
     * any stream connections.
     */
    void setStatusDown() {
    	shouldBeUp = false;
    	// This waits until run() has cleared listening in its finally block. Only that block
    	// clears it, so calling this from the read thread itself would wait forever. Closing the
    	// socket makes the blocked accept() throw. listenLoop then sees shouldBeUp is false and
    	// returns.
    	synchronized(listeningLock) {
	        if (!listening) {
	            log(Level.INFO, "setStatusDown: No action to take as DataSource {0} does not accept connections", name);
	            return;
	        }
	        log(Level.INFO,"Closing ServerSocket on DataSource {0}", name);
	        SocketUtils.closeQuietly(listeningSocket);
	        while (listening) {
	        	try {
					// Interrupts are swallowed and the wait starts again. The method only returns
					// once the read thread has really stopped listening.
					listeningLock.wait();
				} catch (InterruptedException ignored) {
				}
	        }
	        log(Level.INFO,"setStatusDown successful on DataSource {0}", name);
    	}
    }

    /*
     * This method binds the listener
     */
    void setStatusUp() {
    	shouldBeUp = true;
        // With no port configured, only shouldBeUp changes. No socket or read thread is created.
        if (!(isSSLSocket() || isPlainOldSocket())) {
            return;
        }
        synchronized(listeningLock) {
	        // The socket is created and the thread started under listeningLock, so this cannot
	        // interleave with setStatusDown closing the same socket.
	        if (!listening) {
	            log(Level.INFO,"Opening ServerSocket on DataSource {0}", name);
	            createStandardSinkSocket();
	            log(Level.INFO, "setStatusUp successfully opened ServerSocket on DataSource {0}", name);
	            startReadThread();
	        } else {
	            log(Level.INFO, "setStatusUP: No action to take as DataSource {0} is up", name);
	        }
        }
    }

	private List<Timer> getAllTimers() {
		List<Timer> childTimers = new ArrayList<Timer>();
		for (Peer peer : peers)
			childTimers.addAll(peer.getAllTimers());
		for (Handler handler : logger.getHandlers())
			if (handler instanceof EventLogHandler)
				childTimers.addAll(((EventLogHandler)handler).getAllTimers());
		if (packetLog != null)
			childTimers.addAll(packetLog.getAllTimers());
		if (sendManager != null)
			childTimers.addAll(sendManager.getAllTimers());
		if (sendDirect != null) 
		    childTimers.addAll(sendDirect.getAllTimers());
		return childTimers;
	}

    /**
     * Used to indicate whether this datasource is considered to be running.
     * @return <code>true</code> if the listening thread is alive or any peer is up
     */
	public boolean isRunning() {
		// && binds tighter than ||. The datasource counts as running if the read thread is alive,
		// or if any bit is set in peersUp.
		return (thread != null && thread.isAlive() || (peersUp.getBitSet() != 0));
	}

	public FieldManager getFieldManager() {
		return fieldManager;
	}
	
	@Override
	public void setFieldManager(FieldManager fieldManager) {
		this.fieldManager = fieldManager;
	}

	/**
	 * @return the peers
	 */
	public List<Peer> getPeers() {
		return peers;
	}
	
	/**
	 * @return the dsDiscardListener
	 */
	public DSDiscardListener getDsDiscardListener() {
		return dsDiscardListener;
	}
	
	/**
	 * @return the dsMessageListener
	 */
	public DSMessageListener getDsMessageListener() {
		return dsMessageListener;
	}
	
	/**
	 * @return the dsNoDataListener
	 */
	public DSNoDataListener getDsNoDataListener() {
		return dsNoDataListener;
	}
	
	/**
	 * @return the dsRequestListener
	 */
	public DSRequestListener getDsRequestListener() {
		return dsRequestListener;
	}
	
	/**
	 * @return the dsStatusListener
	 */
	public DSStatusListener getDsStatusListener() {
    		return dsStatusListener;
	}
	
	/**
	 * @return the dsUpdateListener
	 */
	public DSUpdateListener getDsUpdateListener() {
		return dsUpdateListener;
	}

	@Override
	public void setPeerUp(int peerNumber) {
		peersUp.set(peerNumber);
	}

	void setPeerDown(int peerNumber) {
		peersUp.clear(peerNumber);
		
	}

	public Attribute getRootAttribute() {
		return rootAttribute;
	}

	@Override
	public DataSourceConfiguration getConfiguration() {
		return dataSourceConfiguration;
	}
	
	 /**
	  * Returns the listener that handles mapping messages.
	  */
	public DSMappingListener getDSMappingListener() {
		return dsMappingListener;
	}

	/**
	  * Add a callback listener to handle mapping messages.
	  * 
	  * @param dsMappingListener
	  */
	public void setDSMappingListener(DSMappingListener dsMappingListener) {
		// A null argument installs a NullMappingListener, so receiveMapping can pass the listener
		// on without a null check.
		this.dsMappingListener = dsMappingListener == null ? new NullMappingListener() : dsMappingListener;
	}

	/**
	  * Remove the mapping listener
	  */
	public void removeDSMappingListener() {
		dsMappingListener = new NullMappingListener();
	}
}
