/*
 * Turns playlist items into WAVE files: each item's plugin converts it into an int instruction
 * array, and a SignalGenerator renders that array into audio using settings read from this class's
 * static configuration entries. init must run first, because every other method reads those
 * entries and they are null until then. processPlaylistItems converts all items, stops if any
 * conversion failed, and then takes one of two paths. Preview runs each generator on the calling
 * thread only to total the sample counts, while a real run queues generators on a fixed thread
 * pool, tallies their results, shows the total duration and can rename finished files with tape
 * side prefixes. The method is synchronized, so only one run proceeds at a time.
 */
package zenvavel.output;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;

import zenvavel.ParallelGUIUpdater;
import zenvavel.Zenvavel;
import zenvavel.ZenvavelStatus;
import zenvavel.Utils;
import zenvavel.config.BooleanConfigEntry;
import zenvavel.config.ConfigClass;
import zenvavel.config.Configuration;
import zenvavel.config.IntegerConfigEntry;
import zenvavel.config.StringConfigEntry;
import zenvavel.generator.SignalGenerator;
import zenvavel.playlist.AbstractPlayListItem;
import zenvavel.plugin.Plugin;

public class WaveOutput
{	
	public static ConfigClass cfcWaveOutput;
	public static BooleanConfigEntry cfgWOAutoRenameToWAV;
	public static BooleanConfigEntry cfgNumberOutputFiles;
	public static IntegerConfigEntry cfgMaximumParallelTasks;
	public static BooleanConfigEntry cfgPrefixFileNamesWithSideNumber;
	public static IntegerConfigEntry cfgSideLength, cfgSideUnused;
	public static IntegerConfigEntry cfgSampleRate;
	private static IntegerConfigEntry cfgWavePulsesAmplitude;
	private static StringConfigEntry cfgWavePostProcessingString;
	private static IntegerConfigEntry cfgWaveAudioBits, cfgWaveAudioChannels;
	private static BooleanConfigEntry cfgWaveSignalInRightChannelOnly;
	private static BooleanConfigEntry cfgWaveDoNotModulateStandardRecords;
	private static StringConfigEntry cfgWaveWaveform;
	private static IntegerConfigEntry cfgWaveTerminalSilence, cfgWaveInitialSilence;
	
	/**
	 * Creates every entry and registers them all under one configuration class; it must run before
	 * any other method here reads an entry.
	 */
	public static void init() 
	{
		cfcWaveOutput=new ConfigClass("WaveOutput","WAVE output");
		
		cfgWOAutoRenameToWAV=new BooleanConfigEntry("autoRenameToWAV","Change extension to .wav",true);
		cfgNumberOutputFiles=new BooleanConfigEntry("numberOutputFiles","Number output files",false);
		// A value of 0 means automatic: processPlaylistItems then uses one less than the processor
		// count.
		cfgMaximumParallelTasks=new IntegerConfigEntry("maxTasks","Maximum parallel tasks",0,0,8,null);
		cfgPrefixFileNamesWithSideNumber=new BooleanConfigEntry("prefixFileNamesWithSideNumber","Prefix file names with tape side number",false);
		cfgSideLength=new IntegerConfigEntry("sideLength","Tape side length [minutes]",45,10,120,null);
		// Subtracted from the side length in getSideLengthInSeconds, so the prefixing logic never
		// fills a side to its very end.
		cfgSideUnused=new IntegerConfigEntry("sideReserveSeconds","Tape side unused portion length [seconds]",120,0,300);
		cfgSampleRate=new IntegerConfigEntry("samplerate","Sampling rate",new int[]{22050,44100,48000,96000},1);
		cfgWavePulsesAmplitude=new IntegerConfigEntry("pulsesAmplitude2","Amplitude [%]",75,0,100);
		cfgWaveAudioChannels=new IntegerConfigEntry("channels","Channels",new int[]{1,2},1);
		cfgWaveAudioBits=new IntegerConfigEntry("bitsPerSample","Bits per sample",new int[]{16,8},0);
		cfgWavePostProcessingString=new StringConfigEntry("postProcessingCommand","Postprocessing command","");
		cfgWaveSignalInRightChannelOnly=new BooleanConfigEntry("signalInTheRightChannelOnly","Signal in right channel only",true);
		cfgWaveDoNotModulateStandardRecords=new BooleanConfigEntry("doNotModulateStandardRecords","Do not modulate standard records",false);
		cfgWaveWaveform=new StringConfigEntry("waveform","Waveform","Auto",new String[]{"Auto","Square","7th Harmonic", "5th Harmonic","3rd Harmonic","Pure Sine Wave"});
		// Counted in tenths of a second, per its label, so the default of 10 stands for one
		// second.
		cfgWaveInitialSilence=new IntegerConfigEntry("initialSilence","Initial silence [0.1s]",10,0,3000);
		cfgWaveTerminalSilence=new IntegerConfigEntry("terminalSilence","Terminal silence [s]",5,0,30);		
		
		cfcWaveOutput.addEntry(cfgWavePulsesAmplitude);
		cfcWaveOutput.addEntry(cfgWaveWaveform);
		cfcWaveOutput.addEntry(cfgSampleRate);
		cfcWaveOutput.addEntry(cfgWaveInitialSilence);
		cfcWaveOutput.addEntry(cfgWaveTerminalSilence);
		cfcWaveOutput.addEntry(cfgWaveAudioChannels);
		cfcWaveOutput.addEntry(cfgWaveAudioBits);
		cfcWaveOutput.addEntry(cfgWaveSignalInRightChannelOnly);
		cfcWaveOutput.addEntry(cfgWaveDoNotModulateStandardRecords);
		cfcWaveOutput.addEntry(cfgWOAutoRenameToWAV);
		cfcWaveOutput.addEntry(cfgNumberOutputFiles);
		cfcWaveOutput.addEntry(cfgPrefixFileNamesWithSideNumber);
		cfcWaveOutput.addEntry(cfgSideLength);
		cfcWaveOutput.addEntry(cfgSideUnused);
		cfcWaveOutput.addEntry(cfgMaximumParallelTasks);
		cfcWaveOutput.addEntry(cfgWavePostProcessingString);
		Configuration.registerClass(cfcWaveOutput);
	}
	
	/**
	 * Returns the signal generator settings made of the WAVE output settings.
	 */
	public static SignalGenerator.SignalGeneratorConfig getSignalGeneratorConfig()
	{
		//CREATE A CONFIG CRATE FOR SIGNAL GENERATOR
		final SignalGenerator.SignalGeneratorConfig sgc=new SignalGenerator.SignalGeneratorConfig();
		sgc.amplitude=cfgWavePulsesAmplitude.getAsInt();
		sgc.bitsPerSample=cfgWaveAudioBits.getAsInt();
		sgc.bufferSize=0;
		sgc.doNotModulateStandard=cfgWaveDoNotModulateStandardRecords.getAsBoolean();
		sgc.numChannels=cfgWaveAudioChannels.getAsInt();
		sgc.postProcessingString=cfgWavePostProcessingString.getAsString();
		sgc.initialSilence=cfgWaveInitialSilence.getAsInt();
		sgc.terminalSilence=cfgWaveTerminalSilence.getAsInt();
		sgc.rightChannelOnly=cfgWaveSignalInRightChannelOnly.getAsBoolean();
		sgc.sampleRate=cfgSampleRate.getAsInt();
		sgc.signedSamples=false;		
		// Any waveform text not matched in getHarmonicFromString falls back to -1, the same value
		// as Auto.
		sgc.waveForm=getHarmonicFromString(cfgWaveWaveform.getAsString());
		return sgc;
	}

	/**
	 * Returns the usable length of a tape side: its length less the unused portion.
	 */
	public static int getSideLengthInSeconds()
	{
		// With the defaults, 45 minutes * 60 = 2700 seconds, less 120 reserved seconds, gives 2580
		// usable seconds.
		return (cfgSideLength.getAsInt()*60)-cfgSideUnused.getAsInt();
	}

	/**
	 * Disables cmps on entry and re-enables them before each of its two exits; every failed
	 * conversion or generator is counted on st. postProEnabled reaches only real-run generators,
	 * because preview always passes false.
	 */
	public static synchronized void processPlaylistItems(final Iterator<AbstractPlayListItem> items, final JComponent[] cmps,final ZenvavelStatus st, boolean postProEnabled,boolean preview)
	{		
		ParallelGUIUpdater.setComponentsEnabled(cmps,false);
		st.clearWaves();
		//Convert all to data		
		boolean isFailure=false;
		final ArrayList<InstructionsCrate> instructionsList=new ArrayList<InstructionsCrate>();
		final ArrayList<String> stackedConversionMessages=new ArrayList<String>();
		// The loop does not stop at the first bad item, so the user sees every missing plugin and
		// conversion error at once.
		while (items.hasNext())
		{
			final AbstractPlayListItem api=items.next();
			final Plugin p=Zenvavel.pluginManager.getPlugin(api.pluginClass);			
			if (p==null) 
			{
				stackedConversionMessages.add("Plugin \""+api.pluginClass+"\" specified in a playlist item not found");
				st.addFailedWaves();
				isFailure=true;
				continue;
			}
			int[] instr;
			try {
				instr = p.convertItem(api,cfgSampleRate.getAsInt());
			} 
			catch (Exception e) 
			{
				stackedConversionMessages.add(Utils.getTitledExceptionTextMessage("Conversion failed - "+api.inFile,e));				
				st.addFailedWaves();
				isFailure=true;
				e.printStackTrace();
				continue;
			} 
			instructionsList.add(new InstructionsCrate(instr,api));
		}
		// Any conversion failure aborts the whole batch before a single file is generated.
		if (isFailure)
		{
			ParallelGUIUpdater.showStackedMessages(stackedConversionMessages);
			ParallelGUIUpdater.setComponentsEnabled(cmps,true);
			return;
		}
		
		final SignalGenerator.SignalGeneratorConfig sgc=getSignalGeneratorConfig();
		
		//Preview runs the generators one by one to measure the duration; a real run writes the files in parallel
		if (preview)
		{
			long totalSamples=0;
			int totalFiles=0;
			final ArrayList<String> previewMessages=new ArrayList<String>();
			final Iterator<InstructionsCrate> previewCrates=instructionsList.iterator();
			int outputFileNumber=0;
			while (previewCrates.hasNext())
			{				
				InstructionsCrate c=previewCrates.next();
				try
				{
					String outFile=c.playListItem.outFile;
					if (cfgWOAutoRenameToWAV.getAsBoolean()) outFile=Utils.changeFileExtension(outFile,".wav");
					// The counter advances for every crate, so each item gets the same numbered
					// name as it would in a real run.
					if (cfgNumberOutputFiles.getAsBoolean()) outFile=Utils.numberFile(outFile, outputFileNumber);
					outputFileNumber++;
					// The final true flag marks a preview generator, and run is called directly,
					// so preview stays single-threaded.
					final SignalGenerator g=new SignalGenerator(c.playListItem,outFile, c.instructions, false, 0, false, true, sgc);
					g.run();
					if (g.getErrorMessage()==null)
					{
						totalSamples=totalSamples+g.getNumberOfSamples();
						totalFiles++;
					}
					else
					{
						previewMessages.add(c.playListItem.inFile);
						previewMessages.add(g.getErrorMessage());
					}					
					
				}
				catch (Exception e)
				{
					previewMessages.add(Utils.getTitledExceptionTextMessage("Wave output - "+c.playListItem.inFile,e));
					e.printStackTrace();
					// Zeroing the total makes displayDuration show nothing, and break skips the
					// remaining items.
					totalSamples=0;
					break;
				}				
			}
			if (!previewMessages.isEmpty()) ParallelGUIUpdater.showStackedMessages(previewMessages);
			displayDuration(totalSamples,totalFiles,st);
		}
		else //!Simulation
		{				
			//CALCULATING SIDE LENGTH IN SECONDS		
			final ArrayList<String> realRunMessages=new ArrayList<String>();
			int sideLengthInSeconds=0;		
			// When prefixing is off this stays 0, which skips the renaming step after generation.
			if (cfgPrefixFileNamesWithSideNumber.getAsBoolean()) sideLengthInSeconds=getSideLengthInSeconds();
			//CONVERT ALL TO GENERATORS
			long totalSamples=0;
			int totalFiles=0;
			final ArrayList<SignalGenerator> generatorList=new ArrayList<SignalGenerator>();
			final ArrayList<File> outputFiles=new ArrayList<File>();
			final Iterator<InstructionsCrate> realCrates=instructionsList.iterator();
			int outputFileNumber=0;
			
			while (realCrates.hasNext())
			{				
				final InstructionsCrate c=realCrates.next();
				final AbstractPlayListItem api=c.playListItem;
				final int[] realInstr=c.instructions;				
				String outFile=api.outFile;
				if (cfgWOAutoRenameToWAV.getAsBoolean()) outFile=Utils.changeFileExtension(outFile,".wav");
				if (cfgNumberOutputFiles.getAsBoolean()) outFile=Utils.numberFile(outFile, outputFileNumber);
				// outputFiles is filled in playlist order, so tape sides are assigned in the order
				// the items were given.
				outputFiles.add(new File(outFile));
				outputFileNumber++;
				
				final SignalGenerator g=new SignalGenerator(api,outFile,realInstr,postProEnabled,0,false,false,sgc);
				generatorList.add(g);
			}
			//CALCULATE MAXIMUM NUMBER OF THREADS TO RUN
			int	maxTasks=cfgMaximumParallelTasks.getAsInt();
			// For example, 4 processors give 3 tasks, leaving one core free; 1 processor gives 0,
			// which the next line raises to 1.
			if (maxTasks==0) maxTasks=Runtime.getRuntime().availableProcessors()-1;
			if (maxTasks<1) maxTasks=1;
			//START EXECUTION OF THREADS
			final Iterator<SignalGenerator> it=generatorList.iterator();
			
			final ExecutorService execService= Executors.newFixedThreadPool(maxTasks);
			while (it.hasNext())
			{
				final SignalGenerator gen=it.next();
				try
				{
					// If the pool rejects a generator, the error is recorded and counted as a
					// failed wave instead of ending the run.
					execService.execute(gen);
				}
				catch (Exception e)
				{
					realRunMessages.add(Utils.getExceptionMessage(e));
					st.addFailedWaves();
				}
			}
			//WAIT FOR FINISH
			execService.shutdown();			
			try
			{
				// Blocks for up to four hours while the queued generators finish; the tally below
				// starts once this call returns.
				execService.awaitTermination(4, TimeUnit.HOURS);
			}			
			catch (InterruptedException intE)
			{
				intE.printStackTrace();
			}
						
			final Iterator<SignalGenerator> generators=generatorList.iterator();
			while (generators.hasNext())
			{
				final SignalGenerator g=generators.next();
				// A generator counts as a success when it has no error message, and only
				// successful ones add to the duration.
				if (g.getErrorMessage()==null)
				{
					totalFiles++;
					totalSamples=totalSamples+g.getNumberOfSamples();
				}
				else
				{
					realRunMessages.add(g.getInputFile());
					realRunMessages.add(g.getErrorMessage());
					st.addFailedWaves();
				}				
			}
			
			displayDuration(totalSamples,totalFiles,st);
				
			// Renaming runs after the duration is shown; an exception is added to the messages and
			// leaves the files renamed so far in place.
			if (sideLengthInSeconds!=0)
			{			
				try
				{
					prefixFileNamesWithSides(outputFiles,sideLengthInSeconds,cfgSampleRate.getAsInt());
				}
				catch (Exception e)
				{
					realRunMessages.add(Utils.getExceptionMessage(e));
				}
			}
			
			//PRESENT ERROR MESSAGES
			if (!realRunMessages.isEmpty()) ParallelGUIUpdater.showStackedMessages(realRunMessages);  			
		}
		
		ParallelGUIUpdater.setComponentsEnabled(cmps,true);
	}

	/**
	 * Assigns files to tape sides greedily, in call order: a file goes on the current side if it
	 * fits and otherwise starts a new side.
	 */
	public static class TapeSideWatchDog
	{		
		private final long maxLengthSamples;
		private long currentSideSamples;
		private int sideCounter;		
		public TapeSideWatchDog(int maxLengthSeconds,int sampleRate)
		{
			// Computed in int before widening to long; the largest allowed values, 7200 s * 96000
			// Hz = 691,200,000, still fit.
			this.maxLengthSamples=maxLengthSeconds*sampleRate;
			this.currentSideSamples=0;
			this.sideCounter=0;
		}
		public String getSidePrefix(long currentLengthSamples)
		{
			String ret;
			// A zero side length turns prefixing off and yields an empty prefix.
			if (maxLengthSamples==0) return "";
			// A file longer than a whole side gets its own overflow prefix and leaves the side
			// count and running fill unchanged.
			if (currentLengthSamples>maxLengthSamples)
			{
				ret="sovf_";
			}
			else
			{				
				// For example, with a maximum of 100 samples and 70 already on the side, a
				// 40-sample file overflows (110 > 100), so the counter moves to the next side and
				// that side holds 40.
				if ((currentSideSamples+currentLengthSamples)>maxLengthSamples)
				{
					sideCounter++;
					currentSideSamples=currentLengthSamples;
				}
				else
				{
					currentSideSamples+=currentLengthSamples;
				}
				// Sides are numbered from zero, so the first file gets s00_, then s01_, and so on.
				ret=String.format("s%02d_",sideCounter);
			}
			return ret;
		}
	}
	
	private static void prefixFileNamesWithSides(ArrayList<File> outputFiles,int sideLengthInSeconds,int sampleRate) throws Exception
	{
		final TapeSideWatchDog watchDog=new TapeSideWatchDog(sideLengthInSeconds,sampleRate);
		String sep=System.getProperty("file.separator");
		Iterator<File> it=outputFiles.iterator();
		while (it.hasNext())
		{
			File f=it.next();
			// Files a failed generator never wrote are skipped and use no space on any side.
			if (!f.exists()) continue;
			long fileLengthInSamples=getFileLengthInSamples(f);
			String prefix=watchDog.getSidePrefix(fileLengthInSamples);
			StringBuilder sb=new StringBuilder();
			sb.append(f.getParentFile().getAbsolutePath());
			sb.append(sep);
			sb.append(prefix);
			sb.append(f.getName());
			// A failed rename throws and stops the loop, so later files keep their names.
			if (!f.renameTo(new File(sb.toString()))) throw new IOException("Unable to rename "+f.getAbsolutePath()+" to "+sb);
		}		
	}	
		
	/**
	 * Reads the little-endian byte-rate field at offset 28 of the WAVE header and divides it by
	 * the configured sample rate to get bytes per sample frame. For example, 44100 Hz in stereo at
	 * 16 bits gives a byte rate of 176400, which means 4 bytes per frame.
	 */
	private static long getFileLengthInSamples(File f) throws Exception
	{
		int bytesPerSample;
		try (RandomAccessFile raf=new RandomAccessFile(f,"r"))		
		{		
			//Byte rate field of the WAVE header
			raf.seek(28);		
			int byte0=raf.read();
			int byte1=raf.read();
			int byte2=raf.read();
			int byte3=raf.read();		
			int byteRate=byte0+byte1*256+byte2*65536+byte3*16777216;		
			bytesPerSample=byteRate/cfgSampleRate.getAsInt();
		}		
		// Treats the first 44 bytes as header and divides the rest of the file length by the frame
		// size.
		return (f.length()-44)/bytesPerSample;		
	}
	
	private static void displayDuration(long totalSamples,int totalFiles,ZenvavelStatus st)
	{
		// When there are no samples or no successful files, such as after a preview exception, the
		// status display is left as it was.
		if (totalSamples!=0 && totalFiles!=0)
		{
			// For example, 2,646,000 samples at 44100 Hz give 60 seconds, shown as "01:00".
			long totalSeconds=totalSamples/cfgSampleRate.getAsInt();
			long minutes=totalSeconds/60;
			long seconds=totalSeconds%60;
			String timeString=String.format("%02d:%02d", minutes, seconds);		
			st.displayWaveDuration(timeString);
		}		
	}	
	
	/**
	 * A private constructor, because all members are static.
	 */
	private WaveOutput() {}
	
	/**
	 * Maps each waveform choice to a harmonic count: 0 for a square wave, 1 for a pure sine wave
	 * and -1 for Auto or any unrecognised text.
	 */
	private static int getHarmonicFromString(String s)
	{
		if (s.equals("Square")) return 0;
		if (s.equals("7th Harmonic")) return 7;
		if (s.equals("5th Harmonic")) return 5;
		if (s.equals("3rd Harmonic")) return 3;
		if (s.equals("Pure Sine Wave")) return 1;
		if (s.equals("Auto")) return -1;
		return -1;
	}

}
