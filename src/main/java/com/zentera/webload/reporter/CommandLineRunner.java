/*
 * Turns the reporter's launch arguments into an ApplicationMode and a filled CommandLineArgs,
 * using Apache Commons CLI. handleCommandLine is the entry point. It looks for a raw "CmdMode"
 * argument to choose command-line messaging, then parses into the commandLine field and merges
 * -param name=value pairs into the configured parameters. Next it routes to the UI path
 * (parseWLAnalytics, parseOpenOptions) or the command path (parseWLAnalyticsCmd with run and
 * publish options). Those helpers fill reporterArgs, which is then handed to Activator; each
 * printUsage overload shows a message and returns COMMAND_LINE_ERROR.
 */
package com.zentera.webload.reporter;

import com.zentera.webload.reporter.enums.ApplicationMode;
import com.zentera.webload.reporter.enums.OutputFormat;
import com.zentera.webload.reporter.model.gallery.Parameter;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandLineRunner {
	
	private Logger log;
	private Options options;
	private CommandLineArgs reporterArgs;
	private CommandLine commandLine;
	/**
	 * Set only when an argument equals "CmdMode" exactly; it chooses between the two mode parsers
	 * and between the message texts.
	 */
	private boolean isWLAnalyticsCmd;
	
	public CommandLineRunner() {	
		log = LoggerFactory.getLogger(getClass());
		init();
	}
	
	/**
	 * Options built with setOptionalArg (m, CmdMode, f, param, l) may be given without a value, in
	 * which case getOptionValue yields null or the supplied default.
	 */
	private void init() {
		options = new Options();
		Option option = new Option("m",true,null);
		option.setOptionalArg(true);
		options.addOption(option);
		options.addOption("t",true,null);
		options.addOption("s",true,null);
		options.addOption("r",true,null);
		options.addOption("p",true,null);
		options.addOption("ls",true,null);
		options.addOption("sid",true,null);
		option = new Option("CmdMode",true,null);
		option.setOptionalArg(true);
		options.addOption(option);
		option = new Option("f",true,null);
		option.setOptionalArg(true);
		options.addOption(option);
		option = new Option("param",true,null);
		option.setOptionalArg(true);
		options.addOption(option); 
		option = new Option("l",true,null);
		option.setOptionalArg(true);
		options.addOption(option); 
		option = new Option("n",true,null);
		options.addOption(option); 
		options.addOption("h",false,null);
		options.addOption("product",true,null);
		options.addOption("pdelaunch",true,null);
		options.addOption("dir",true,null);
	}
	
	/**
	 * Used for -h; even help returns COMMAND_LINE_ERROR, so the launch goes no further. In UI mode
	 * a temporary Display and modal Shell host the dialog, and the display is disposed afterwards.
	 */
	private ApplicationMode printUsage() {
		if (isWLAnalyticsCmd){
			Configurator.configureLogger(true);
			MessageUtils.showInfo(Messages.CommandLine_CMD_usage);
		}
		else {
			Display display=new Display();
			Shell shell=new Shell(display, SWT.APPLICATION_MODAL);
			MessageUtils.showInfo(shell, Messages.CommandLine_UI_usage);
			display.dispose();
		}
		
		return ApplicationMode.COMMAND_LINE_ERROR;
	}
	
	/**
	 * Always creates its own Display and Shell, in command mode too, and disposes the display once
	 * the error is shown.
	 */
	private ApplicationMode printUsage(String err) {
		Display display=new Display();
		Shell shell = new Shell(display);
		if (isWLAnalyticsCmd){
			MessageUtils.showError(shell,err + "\n" + Messages.CommandLine_CMD_short,null);
		}
		else {			
			MessageUtils.showError(shell,err +"\n" + "\n" + Messages.CommandLine_UI_short,null);
		}
		display.dispose();
		return ApplicationMode.COMMAND_LINE_ERROR;
	}
	
	/**
	 * Static and free of SWT, so it can report parse failures before any dialog infrastructure
	 * exists; the throwable is passed on to the message.
	 */
	private static ApplicationMode printUsage(String err,Throwable t, boolean isWLAnalyticsCmd) {	
		if (isWLAnalyticsCmd)
			MessageUtils.showError(err + "\n" + Messages.CommandLine_CMD_short,t);
		else{
			MessageUtils.showError(err +"\n" + "\n" + Messages.CommandLine_UI_short,t);
		}
		return ApplicationMode.COMMAND_LINE_ERROR;
	}
	
	
	
	public ApplicationMode handleCommandLine(String[] args) {
		
		ApplicationMode mode;
		// Copied into a list only so contains can test the raw array for the exact element
		// "CmdMode".
		ArrayList<String> arguments = new ArrayList<String>(Arrays.asList(args));
		if (arguments.contains("CmdMode")){
			isWLAnalyticsCmd = true;
			MessageUtils.setMessagingStatus(MessageUtils.MessagingMode.COMMAND_LINE, null);
		}
		
		log.debug("Program was launched with {} parameters", args.length);
		log.debug("Parameters are: {}", arguments);
		
		try {
			parse(args);
		} catch (ParseException e) {
			return printUsage(Messages.CommandLine_errorParsing, e, isWLAnalyticsCmd);
		}
		
		if (commandLine.hasOption("h")){
			return printUsage();
		}

		//get parameters from command line and insert into configuredParmeters
		String[] parameterValues = commandLine.getOptionValues("param");
		List<Parameter> tempConfiguredParameters = ServiceLocator.getModelServiceProvider().getConfiguredParameters();
		if((parameterValues != null) && (tempConfiguredParameters != null)){
			// Each value must split on "=" into exactly two parts: "a=b=c" gives three and "a="
			// gives one (trailing empty strings are dropped), and both abort with
			// COMMAND_LINE_ERROR.
			for (String param : parameterValues) {
				//parse and add to parametersList
				String[] split = param.split("="); //note that this won't handle cases like [" = value"] or [key = value]
				if (split.length != 2){
					MessageUtils.showInfo("Can't parse command parameter, expecting name=value, got " + param);
					return ApplicationMode.COMMAND_LINE_ERROR;
				}
				String paramName = split[0];
				String paramValue = split[1];
				Parameter parameter = new Parameter(); 
				parameter.setName(paramName);
				parameter.setValue(paramValue);
				// Removing first lets a parameter equal to this one, by Parameter.equals, be
				// replaced rather than duplicated; the new value ends up at the end of the list.
				tempConfiguredParameters.remove(parameter);
				tempConfiguredParameters.add(parameter);
			}
		}


		//no options in command line, try to open an ls file given as a plain argument
		if ((!isWLAnalyticsCmd) && (!commandLine.hasOption("t")) && (!commandLine.hasOption("r")) && (!commandLine.hasOption("p")) && (!commandLine.hasOption("s")) && (!commandLine.hasOption("ls")) && (!commandLine.hasOption("sid")) && (!commandLine.hasOption("m"))){
			// Only the first plain argument whose text contains ".ls" anywhere (e.g. "run.ls")
			// becomes the main session, as kind 4 with a merged report, kind 6. With or without a
			// match the result is FULL_UI, but without one no args reach Activator.
			for (String arg : commandLine.getArgs()) {
				//check for ls
				if (arg.contains(".ls")){
					//init our args
					reporterArgs = new CommandLineArgs();
					reporterArgs.setReportElement(null, 6);
					reporterArgs.setMainSession(arg, 4);
					Activator.getDefault().setReporterArgs(reporterArgs);
					log.debug("LS file path in command line. No options found. Running in defualt UI mode");
					return ApplicationMode.FULL_UI;
				}
			}
			log.debug("no relevant option found. Running in full UI mode");
			return ApplicationMode.FULL_UI;	
		}
	
		//init the object that holds our args
		reporterArgs = new CommandLineArgs();
		// Reached in command mode, or in UI mode when some report or session option is present.
		if (isWLAnalyticsCmd)
			mode = parseWLAnalyticsCmd();
		else
			mode = parseWLAnalytics();
		// The args are published even when the chosen mode is COMMAND_LINE_ERROR.
		Activator.getDefault().setReporterArgs(reporterArgs);
		return mode;
	}

	/**
	 * The -m value is matched case-insensitively: U publishes, which also runs the run-option
	 * checks, and P runs. G and O are told to use UI mode, and any other value, including a bare
	 * -m with a null value, is an unexpected mode. No -m at all reports that the mode is not set.
	 */
	private ApplicationMode parseWLAnalyticsCmd(){
		if (commandLine.hasOption("m")){
			reporterArgs.setMode(commandLine.getOptionValue("m"));
			if ("U".equalsIgnoreCase(reporterArgs.getMode())){
				return parsePublishOptions();
			}
			else if ("P".equalsIgnoreCase(reporterArgs.getMode())){
				return parseRunOptions();
			}
			else if (("G".equalsIgnoreCase(reporterArgs.getMode())) || ("O".equalsIgnoreCase(reporterArgs.getMode()))){
				return printUsage(Messages.CommandLine_useUImode);
			}
			else 
				return printUsage(Messages.CommandLine_unexpectedMode);
		}
		else
			return printUsage(Messages.CommandLine_modeNotSet);
	}
	
	/**
	 * UI path: only P or U are rejected; any other -m value, or none, falls through to the open
	 * options.
	 */
	private ApplicationMode parseWLAnalytics(){
		if (commandLine.hasOption("m")){
			reporterArgs.setMode(commandLine.getOptionValue("m"));
			if (("P".equalsIgnoreCase(reporterArgs.getMode())) || ("U".equalsIgnoreCase(reporterArgs.getMode()))){
				return printUsage(Messages.CommandLine_useCMDmode);
			}
		}
		ApplicationMode operationMode = parseOpenOptions();
		return operationMode;
			
	}
	
	private void parse(String[] args) throws ParseException {		
		CommandLineParser parser = new BasicParser();
		commandLine = parser.parse( options, args);
	}	

	// report element kinds: 0 = t, 1 = r, 2 = p, 6 = merge of sessions
	private ApplicationMode parseOpenOptions(){
		// The first present of t, r, p, in that order, picks the branch, and any second one of
		// them is reported as mutually exclusive. With none of them but sid or ls, a
		// merged-session element is set; otherwise the report element stays unset.
		if (commandLine.hasOption("t")){
			if ((commandLine.hasOption("r")) || ((commandLine.hasOption("p")))){
				log.error(Messages.CommandLineRunner_trp_mutuallyExclusive);
				return printUsage(Messages.CommandLineRunner_trp_mutuallyExclusive);
			}
			else {
				reporterArgs.setReportElement(commandLine.getOptionValue("t"), 0);
			}
		}
		else if (commandLine.hasOption("r")){
			if ((commandLine.hasOption("t")) || ((commandLine.hasOption("p")))){
				log.error(Messages.CommandLineRunner_trp_mutuallyExclusive);
				return printUsage(Messages.CommandLineRunner_trp_mutuallyExclusive);
			}
			else {
				reporterArgs.setReportElement(commandLine.getOptionValue("r"), 1);
			}
		}
		else if (commandLine.hasOption("p")){
			if ((commandLine.hasOption("t")) || ((commandLine.hasOption("r")))){
				log.error(Messages.CommandLineRunner_trp_mutuallyExclusive);
				return printUsage(Messages.CommandLineRunner_trp_mutuallyExclusive);
			}
			else {
				reporterArgs.setReportElement(commandLine.getOptionValue("p"), 2);
				
			}
		}
		else if (commandLine.hasOption("sid") || commandLine.hasOption("ls")){
			reporterArgs.setReportElement(null, 6 );
		}
		
		parseSessionOptions();
		parseReportNameOption();
		return ApplicationMode.FULL_UI;
	}
	
	/**
	 * The XOR chain is true for one option or for all three, so the second clause is needed to
	 * exclude all three. Example: t and r give true^true^false = false, which is an error; none
	 * gives false, also an error. The report element is already stored when the session check
	 * below fails.
	 */
	private ApplicationMode parseRunOptions(){
		// exactly one of t, r and p is allowed
		if (!(commandLine.hasOption("r") ^ commandLine.hasOption("p") ^ commandLine.hasOption("t"))
				|| (commandLine.hasOption("r") && commandLine.hasOption("p") && commandLine.hasOption("t"))){
			return printUsage(Messages.CommandLineRunner_trp_Required);
		}
		else if (commandLine.hasOption("t")){
			reporterArgs.setReportElement(commandLine.getOptionValue("t"), 0);
		}
		else if (commandLine.hasOption("r")){
			reporterArgs.setReportElement(commandLine.getOptionValue("r"), 1);
		}
		else if (commandLine.hasOption("p")){
			reporterArgs.setReportElement(commandLine.getOptionValue("p"), 2);
		}
		//a session set is required unless a report is given
		if(!(commandLine.hasOption("s") || commandLine.hasOption("ls") || commandLine.hasOption("sid") || commandLine.hasOption("r")) ){
			return printUsage(Messages.CommandLineRunner_s_ls_Required);
		}
		parseSessionOptions();
		parseReportNameOption();
		return ApplicationMode.COMMAND_LINE;
	}
	
	private void parseReportNameOption(){
		if (commandLine.hasOption("n")) 
			reporterArgs.setReportName(commandLine.getOptionValue("n"));
	}
	
	// session kinds: 3 = s, 4 = ls file, 5 = sid; the first one given becomes the main session
	private void parseSessionOptions(){
		// getOptions returns options in command-line order, and the main session takes only the
		// first value of that option. For "-ls a.ls -s 12 -ls b.ls" the main session is a.ls (kind
		// 4). The lists below then add every value, the main one included, grouped s, ls, sid
		// regardless of input order.
		Option[] options = commandLine.getOptions();
		for (Option option : options) {
			if (option.getOpt().equals("s")){
				reporterArgs.setMainSession(commandLine.getOptionValue("s"), 3);
				break;
			}
			else if (option.getOpt().equals("ls")){
				reporterArgs.setMainSession(commandLine.getOptionValue("ls"), 4);
				break;
			}
			else if (option.getOpt().equals("sid")){
				reporterArgs.setMainSession(commandLine.getOptionValue("sid"), 5);
				break;
			}
		}
		if (commandLine.hasOption("s")){
			reporterArgs.addSessions(commandLine.getOptionValues("s"), 3);
		}
		if (commandLine.hasOption("ls")){
			reporterArgs.addSessions(commandLine.getOptionValues("ls"), 4);
		}
		if (commandLine.hasOption("sid")){
			reporterArgs.addSessions(commandLine.getOptionValues("sid"), 5);
		}

	}
	
	/**
	 * Publishing repeats the run checks first, so the same t/r/p and session rules apply; output
	 * format and folder are validated only when -f or -l is present.
	 */
	private ApplicationMode parsePublishOptions(){
		ApplicationMode operationMode = parseRunOptions();
		if (operationMode == ApplicationMode.COMMAND_LINE_ERROR) {
			return operationMode;
		}
		if (commandLine.hasOption("f")){
			// PDF is used only when -f is given without a value.
			String outputFormat = commandLine.getOptionValue("f", OutputFormat.PDF.name());
			if (!validateFormat(outputFormat)) {
				return printUsage(Messages.CommandLineRunner_UnsupportedFormat);
			}
			reporterArgs.setOutputFormat(outputFormat);
		}
		if (commandLine.hasOption("l")){
			// A bare -l falls back to the folder already held in reporterArgs, which then goes
			// through the same existence check.
			String outputFolder = commandLine.getOptionValue("l", reporterArgs.getOutputFolder());
			if (!validateOutputFolder(outputFolder)) {
				return printUsage(Messages.CommandLineRunner_FolderNotExist);
			}
			reporterArgs.setOutputFolder(outputFolder);
		}
		return ApplicationMode.COMMAND_LINE;
	}
	
	/**
	 * File.exists is true for regular files as well as directories, so either passes.
	 */
	private boolean validateOutputFolder(String outputFolder) {
		File outputFolderFile = new File(outputFolder);
		if (outputFolderFile.exists()) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Compares case-insensitively with the OutputFormat constant names, so "pdf" is accepted and
	 * stored with the user's casing.
	 */
	private boolean validateFormat(String outputFormat){
		for (int i=0; i<OutputFormat.values().length; i++){
			if (outputFormat.equalsIgnoreCase(OutputFormat.values()[i].name())){
				return true;
			}
		}
		return false;
	}
}
