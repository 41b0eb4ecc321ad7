/*
 * Merges the server's config.yml with the default config read through xbp.getResource, walking
 * both line by line and writing the result to config.yml.new. The loop stops when the server file
 * ends, copying its remaining lines once the default runs out and dropping any default lines left
 * over. Blank and comment lines come from whichever file has them, and non-comment lines are
 * written from the server file. After the streams are closed the original file is deleted and the
 * new one renamed over it.
 */
package com.galnero.XBP;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConfigFixer {

	// config fixing/making class
		
		XBP xbp;
		String configPath;
		String newConfigPath;
		String defaultConfigPath;
		
		public ConfigFixer(XBP xbp) {
			
			this.xbp = xbp;
			// Both paths sit in the plugin data folder, so the merged file is written next to the
			// one it replaces.
			configPath = xbp.getDataFolder() + File.separator + "config.yml";
			newConfigPath = xbp.getDataFolder() + File.separator + "config.yml.new";
			defaultConfigPath = "config.yml";

			
			
		}
		
		public void fixConfig() throws IOException {
			
			File configFile = new File(configPath);
			File newConfigFile = new File(newConfigPath);
			
			FileReader configReader = null;
			// This is opened before the try so that the failure path can close it before
			// returning.
			InputStreamReader defaultConfigReader = new InputStreamReader (xbp.getResource(defaultConfigPath));
			
			try {
				configReader = new FileReader(configFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				xbp.getLogger().warning("Unable to fix config file!");
				defaultConfigReader.close();
				return;
			}
			// FileWriter creates or truncates config.yml.new, so a leftover file from an earlier
			// run is overwritten.
			FileWriter configWriter = new FileWriter(newConfigFile);
			
			BufferedReader configInput = new BufferedReader(configReader);
			BufferedReader defaultConfigInput = new BufferedReader(defaultConfigReader);
			BufferedWriter configOutput = new BufferedWriter(configWriter);
			
			String configLine = "";
			String defaultConfigLine = "";
			
			configLine = configInput.readLine();
			defaultConfigLine = defaultConfigInput.readLine();
			
			boolean doneSection = false;
			
			// doneSection is cleared by every blank or comment line, so within a run of
			// non-comment lines only the first pair of plain key lines is kept from the server
			// file.
			while (configLine != null) {   //configLine is server file, defaultConfigLine is default
				if (defaultConfigLine == null) {
					configOutput.write(configLine);
					configOutput.newLine();
					configLine = configInput.readLine();
				} else {
					// Both lines are known to be non-empty past the three blank checks, so
					// charAt(0) cannot fail in the branches that follow.
					if ((configLine.isEmpty()) && (defaultConfigLine.isEmpty())) {
						configOutput.write(defaultConfigLine);
						configOutput.newLine();
						configLine = configInput.readLine();
						defaultConfigLine = defaultConfigInput.readLine();
						doneSection = false;
					} else if ((!configLine.isEmpty()) && (defaultConfigLine.isEmpty())) {
						configOutput.write(defaultConfigLine);
						configOutput.newLine();
						defaultConfigLine = defaultConfigInput.readLine();
						doneSection = false;
					} else if ((configLine.isEmpty()) && (!defaultConfigLine.isEmpty())) {
						configOutput.write(configLine);
						configOutput.newLine();
						configLine = configInput.readLine();
						doneSection = false;
					} else if ((configLine.charAt(0) == '#') && (defaultConfigLine.charAt(0) == '#')) {
						configOutput.write(configLine);
						configOutput.newLine();
						configLine = configInput.readLine();
						defaultConfigLine = defaultConfigInput.readLine();
						doneSection = false;
					} else if ((configLine.charAt(0) == '#') && (defaultConfigLine.charAt(0) != '#')){
						// A comment of the server file where the default has a key is kept.
						configOutput.write(configLine);
						configOutput.newLine();
						configLine = configInput.readLine();
						doneSection = false;
					} else if ((configLine.charAt(0) != '#') && (defaultConfigLine.charAt(0) == '#')){
						configOutput.write(defaultConfigLine);
						configOutput.newLine();
						defaultConfigLine = defaultConfigInput.readLine();
						doneSection = false;
					} else if ((configLine.charAt(0) != '#') && (defaultConfigLine.charAt(0) != '#')){
						// For example, server "a: 1" against default "a: 2" writes "a: 1", and
						// later plain default keys in the same run are skipped until a blank or
						// comment line resets the flag.
						if ((configLine.indexOf("- ")==-1) && (defaultConfigLine.indexOf("- ")==-1) && !doneSection) {
							configOutput.write(configLine);
							configOutput.newLine();
							configLine = configInput.readLine();
							defaultConfigLine = defaultConfigInput.readLine();
							doneSection = true;
						} else if ((configLine.indexOf("- ")==-1) && (defaultConfigLine.indexOf("- ")==-1) && doneSection) {
							defaultConfigLine = defaultConfigInput.readLine();
						} else if ((configLine.indexOf("- ")>=0) && (defaultConfigLine.indexOf("- ")==-1)) {
							configOutput.write(configLine);
							configOutput.newLine();
							configLine = configInput.readLine();
						} else if ((configLine.indexOf("- ")==-1) && (defaultConfigLine.indexOf("- ")>=0)) {
							doneSection = true;
							defaultConfigLine = defaultConfigInput.readLine();
						} else if ((configLine.indexOf("- ")>=0) && (defaultConfigLine.indexOf("- ")>=0)) {
							configOutput.write(configLine);
							configOutput.newLine();
							configLine = configInput.readLine();
						}
					}
				}
			}
			
			// The output is closed first so its buffer is flushed before the file is renamed into
			// place.
			configOutput.close();
			configInput.close();
			defaultConfigInput.close();
			
			configFile.delete();
			newConfigFile.renameTo(configFile);

		}
	

}
