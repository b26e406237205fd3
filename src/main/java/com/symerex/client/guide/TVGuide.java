/*
 * Serves a TV guide's channel lineup and program schedules to listeners, running every request on
 * a pool of five background threads and answering through GuideListener callbacks. Channel
 * requests read the lineup stored in GuideDataSource and answer at once if a server load has
 * already finished; otherwise the listener is queued, and one thread pages the lineup from
 * GuideAPI, stores it if it changed, and notifies every queued listener. Program requests first
 * read the database for the requested window, then check mFetchedDays, a per-channel record of
 * which local days have already been fetched. Missing full days are loaded from the server one
 * channel at a time, stored, marked as fetched, and the database is read again. Program results
 * are grouped into one list per channel position and sorted by start time. The channel-load flags
 * and the static listener list are used under channelLock, while the fetched-day helpers are
 * synchronized on the instance.
 */
package com.symerex.client.guide;

import android.os.Process;
import android.text.TextUtils;

import com.symerex.client.guide.db.GuideDataSource;
import com.symerex.client.rest.GuideAPI;
import com.symerex.client.rest.data.ChannelData;
import com.symerex.client.rest.data.ChannelResponse;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.ProgramResponse;
import com.symerex.client.util.DateTimeUtil;
import com.symerex.client.util.MobiUtil;
import com.symerex.client.util.ServerClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class TVGuide {
	private GuideDataSource mGuideDb;
	private GuideAPI mGuideAPI;
	/**
	 * Runs every public request; each request becomes one Runnable, so calls made on the caller's
	 * thread return at once.
	 */
	private ThreadPoolExecutor mExecutor;
	private final Logger mLogger = LoggerFactory.getLogger(TVGuide.class);
	private final int kNumberOfExecutorThreads = 5;
	/**
	 * Set once a server lineup has matched the stored one or been written to the database. While
	 * it is true, channel requests are answered straight from the database instead of being
	 * queued.
	 */
	private boolean mChannelsLoaded = false;
	/**
	 * Set by the thread that starts a server load, so later requests skip loading. It is cleared
	 * only when the load or the database insert fails, so the next request tries again.
	 */
	private boolean mChannelsPendingLoaded = false;
	/**
	 * Maps a channel id to an array of start-of-day times in milliseconds whose programs were
	 * already fetched; -1 marks a free slot. Every array has maxDaysOfPrograms slots.
	 */
	private HashMap<String, Long[]> mFetchedDays = new HashMap <String, Long[]> ();
	/**
	 * Lineup from the most recent server load, even a partial one after an error; it seeds
	 * mFetchedDays and is passed by clearOldProgram.
	 */
	private List<Channel> mChannels;

	/**
	 * In seconds (86400), because it is passed as the duration argument of GuideAPI.getPrograms.
	 */
	public static final long ONE_DAY = 60 * 60 * 24;

	private int maxDaysOfPrograms;
	/**
	 * Static, so it is shared by every TVGuide instance; it holds listeners waiting for a lineup
	 * load and is used only under channelLock.
	 */
	static List<GuideListener> mChannelGuideListener = new ArrayList<>();
	private static final Object channelLock = new Object();

	/**
	 * Carried in responses. A RetrofitError of kind NETWORK maps to NETWORK_ERROR, HTTP maps to
	 * SERVER_ERROR, and any other kind maps to GENERIC_ERROR.
	 */
	public enum ErrorType {
		SUCCESS,
		GENERIC_ERROR,
		NETWORK_ERROR,
		SERVER_ERROR
	}

	public TVGuide(GuideAPI restGuideConnector,  GuideDataSource dataSource, int capacityDays) {
		mGuideDb = dataSource;
		mGuideAPI = restGuideConnector;
        mExecutor = initializeThreadPoolExecutor();
		// Doubled to size each channel's fetched-day array; for example, capacityDays 7 gives 14
		// slots per channel.
		maxDaysOfPrograms = capacityDays * 2 ;
	}
	
	private ThreadPoolExecutor initializeThreadPoolExecutor() {
        /*
		 * Creates the fixed pool of threads for the request executor
		 */
        ThreadPoolExecutor executor= new ThreadPoolExecutor( kNumberOfExecutorThreads, kNumberOfExecutorThreads, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				/* Creates threads for the thread pool that will run at 'background' priority */					  
				 Thread t = new Thread(r, TVGuide.class.getSimpleName() + ": initializeThreadPoolExecutor") {
					@Override
					public void run()
					{
						mLogger.debug("initializeThreadPoolExecutor - starting thread: {}", Thread.currentThread());
						// Process.setThreadPriority with a single argument changes the calling
						// thread, so it must run here, on the new thread, rather than in
						// newThread.
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						super.run();
					}					
				};
				// Replaces the name passed to the Thread constructor; each Runnable renames the
				// thread again when it starts.
				t.setName("TVGuide thread");
				return t;
			}
        });

		// Starts all five threads now, so the first request does not pay for thread creation.
		executor.prestartAllCoreThreads();
		return executor;
	}
	
	public void getChannels (GuideListener guideListener){
		mExecutor.execute(new ChannelsRequestRunnable(guideListener));
	}

	/**
	 * Makes the next channel request load from the server again, and makes the next program
	 * request rebuild its day records from mChannels and fetch its days again.
	 */
	public void resetChannels() {
		mChannelsLoaded = false;
		mChannelsPendingLoaded = false;

		clearArrayListDays();
	}

	private void clearArrayListDays() {
		mFetchedDays.clear();
	}

	/**
	 * Gives each channel in mChannels an array of -1 values. When mChannels is null nothing is
	 * added and the map stays empty.
	 */
	private void setArrayListDays() {

		if (mChannels != null) {
			int nChannels = mChannels.size();
			for (int i = 0; i < nChannels; ++i) {
				Long[] daysOfPrograms = new Long[maxDaysOfPrograms];
				for (int index = 0; index < maxDaysOfPrograms; ++index) {
					daysOfPrograms[index] = (long) -1;
				}
				mFetchedDays.put(mChannels.get(i).getId(), daysOfPrograms);
			}
		}
	}

	private void debugPrint(List<Channel> channels) {
		for (Channel ch : channels) {
			StringBuilder sb = new StringBuilder();
			Long[] days = mFetchedDays.get(ch.getId());
			for (int i = 0; i < days.length; ++i) {
				sb.append(days[i].toString()).append(" ,");
			}
			mLogger.info ("Epg channelId {}  mFetchedDays of {} ", ch.getId(), sb);
		}
	}
	/**
	 * Returns the channels of the request whose array does not yet hold this day, in the request's
	 * order. Null channels are skipped, and so are channels with no entry in the map, so only
	 * channels from the last server lineup are ever fetched. For example, if date is local
	 * midnight and a channel's array already holds that time, the channel is left out.
	 */
	private synchronized List<Channel> fetchedProgramsDays(Date date, ProgramsRequest programRequest) {
		List<Channel> channels = programRequest.getChannelList();
		List<Channel> fetchChannels = new ArrayList <Channel>();
		if (mFetchedDays.isEmpty()) {
			setArrayListDays();
		}
		for (Channel ch : channels){
			if (ch == null){
				continue;
			}
			Object data = mFetchedDays.get(ch.getId());
			if (data instanceof Long []) {
				Long [] days = (Long []) data;
				boolean addChannel = true;
				for (int i = 0; i < days.length; ++i){
					if (date.getTime() == days[i].longValue()) {
						addChannel = false;
						break;
					}
				}

				if (addChannel) {
					fetchChannels.add(ch);
				}
			}
		}
		return fetchChannels;
	}

	/**
	 * Records date as fetched for each channel. A channel with no array gets a new one holding
	 * date in slot 0, and a date that is already present is not added twice.
	 */
	private synchronized void updateProgramsDays(Date date, List<Channel> channels) {
		for (Channel ch : channels){
			Long [] days = mFetchedDays.get(ch.getId());
			int i = 0;
			if (days == null) {
				days = new Long [maxDaysOfPrograms];
				for (int index = 0; index < maxDaysOfPrograms; ++index) {
					days[index] = (long) -1;
				}

				days[0] = date.getTime();
				mFetchedDays.put(ch.getId(), days);
			} else {

				boolean addDay = true;
				for (i = 0; i < days.length; ++i) {
					if (days[i].longValue() == date.getTime()) {
						addDay = false;
						break;
					}
				}

				if (addDay) {
					// If no slot is -1, the loop ends with i == days.length and the day is not
					// recorded, so it is fetched again later. The capacity is twice the constructor's
					// capacityDays, so about that many distinct days can be held at once.
					for (i = 0; i < days.length; ++i) {
						if (days[i].longValue() == -1) {
							break;
						}
					}
					if (i < days.length) days[i] = date.getTime();
				}
			}
		}
	}

	/**
	 * Frees every slot holding a day strictly earlier than date, so those days count as not
	 * fetched. A day equal to date is kept, and a null channel list changes nothing.
	 */
	private synchronized void removeProgramsDays(Date date, List<Channel> channels) {
		if (channels != null) {

			for (Channel ch : channels) {
				Long[] days = mFetchedDays.get(ch.getId());

				if (days != null) {
					for (int i = 0; i < days.length; ++i) {
						if (date.getTime() > days[i]) {
							days[i] = (long) -1;
						}
					}
				}
			}
		}
	}

	public void getPrograms (ProgramsRequest programRequest, GuideListener guideListener){
		mExecutor.execute(new ProgramsRequestRunnable(programRequest, guideListener));
	}
	
	/**
	 * Loads a single program: from the database if it is there, otherwise from the server.
	 */
	public void getProgram(String programId, GuideListener programListener) {
		mExecutor.execute(new ProgramRequestRunnable(programId, programListener));
	}
	/**
	 * Runs a channel request with an adapter in front of listener. When the lineup arrives, the
	 * adapter picks the channel whose id matches channelId ignoring case and requests its programs
	 * for the window. Channel failures and program results are passed on to listener.
	 */
	public void getProgramsbyId(String channelId, Date startTime, Date endTime, GuideListener listener) {
		 mExecutor.execute(new ChannelsRequestRunnable(new GuideListenerAdapter(){
			 @Override
			 public void onChannelRequestSuccess(ChannelsResponse channelResponse) {
				 List<Channel> ch = channelResponse.getChannels();
				 Channel channel = null;
				 if (ch.size() > 0) {
					 for (Channel c: ch) {
						 if (c.getId().equalsIgnoreCase(channelId)){
							 channel = c;
							 break;
						 }
					 }
					 ArrayList<Channel> channelList = new ArrayList<>(1);
					 channelList.add(channel);
					 ProgramsRequest programRequest = new ProgramsRequest(startTime, endTime,channelList);
					 // Passing the adapter itself sends the program results through the overrides
					 // below and on to listener.
					 getPrograms(programRequest, this);
				 }else {
					 // An empty lineup is reported as a program success with an empty list and a
					 // message instead of a failure.
					 listener.onProgramRequestSuccess(new ProgramsResponse(null,new ArrayList(),"no program data"));
				 }
			 }
			 @Override
			 public void onChannelRequestFailure(ChannelsResponse channelResponse) {
				 listener.onChannelRequestFailure(channelResponse);
			 }
			 @Override
			 public void onProgramRequestSuccess(ProgramsResponse programsResponse) {
				 listener.onProgramRequestSuccess(programsResponse);
			 }
			 @Override
			 public void onProgramRequestFailure(ProgramsResponse programsResponse) {
				 listener.onProgramRequestFailure(programsResponse);
			 }
		 }));
	 }
	public void getCurrentProgram (Channel channel, GuideListener guideListener){
		// Uses the server clock rather than the device clock, so the window matches the server's
		// schedule.
		long currentTimeMS = ServerClock.getInstance().getCurrentServerTimeMillis();
		Date startDate = new Date(currentTimeMS);
		
		/* Load the next 3 hours of programs for the given channel */
		Date endDate = new Date(startDate.getTime() + (3 * 60 * 60 * 1000));
		ProgramsRequest programsRequest = new ProgramsRequest(startDate, endDate, Arrays.asList(channel));
		getPrograms(programsRequest, guideListener);
	}
	
	/**
	 * Clears the database and then every in-memory flag and fetched-day record, so both channels
	 * and programs are loaded from the server again.
	 */
	public void clearAllData () { 
		mGuideDb.destroyAllData();
		resetChannels();
	}
	
	/**
	 * A negative argument deletes nothing and reports true. Otherwise the value is multiplied by
	 * 1000 to give the milliseconds kept in mFetchedDays, while the database gets it unchanged;
	 * for example, 86400 frees days earlier than 86,400,000 ms.
	 */
	public boolean clearOldProgram (long usecondsToDelete) {

		if (usecondsToDelete < 0) {
			return true;
		}

		removeProgramsDays(new Date(usecondsToDelete * 1000), mChannels);
		return mGuideDb.removePrograms(usecondsToDelete);
	}
	
	/*
	 * Internal Loading Helpers	
	 */
	
	private ChannelsResponse loadChannels() {
		// Pages through the lineup 100 channels at a time, with the offset equal to the number of
		// channels collected so far. For example, a total of 250 gives calls at offsets 0, 100 and
		// 200.
		ArrayList<Channel> fullChannelList = new ArrayList<Channel> ();
		ChannelResponse restResponse;
		try  {
			do {
				restResponse = mGuideAPI.getLiveTVLineup(fullChannelList.size(), 100);
				// A null or empty page ends paging early, so a short lineup is returned as a
				// success.
				if (restResponse == null || MobiUtil.isEmpty(restResponse.inventories)) {
					break;
				}			
				for (ChannelData channelData : restResponse.inventories) {					
					fullChannelList.add(new Channel(channelData));
				}			
			} while (fullChannelList.size() < restResponse.total.intValue());
			
			return new ChannelsResponse(fullChannelList, null);
		} catch (RetrofitError e) {
			// A failure returns the channels collected so far, together with the message and error
			// type.
			if (e.getKind() == RetrofitError.Kind.NETWORK) {
				return new ChannelsResponse(fullChannelList, e.getLocalizedMessage(), ErrorType.NETWORK_ERROR);				
			} else if (e.getKind() == RetrofitError.Kind.HTTP) {
				return new ChannelsResponse(fullChannelList, e.getLocalizedMessage(), ErrorType.SERVER_ERROR);				
			} else {
				return new ChannelsResponse(fullChannelList, e.getLocalizedMessage(), ErrorType.GENERIC_ERROR);				
			}
		}
	}

	/**
	 * Reads from the database only the channels whose positions lie between the request's from and
	 * to indexes, inclusive. Positions outside the list and null channels are skipped.
	 */
	private ProgramsResponse loadProgramsFromDb(ProgramsRequest programsRequest) 
	{
		/* Get the list of channel IDs we need */
		List<Channel> channels = programsRequest.getChannelList();
		List<String> channelIds = new ArrayList<String>();
		for (int channelIndex = programsRequest.getFromChannelIndex(); channelIndex <= programsRequest.getToChannelIndex(); channelIndex++) {
			if (channelIndex >= 0 && channelIndex < channels.size()) {
				Channel channel = channels.get(channelIndex);
				if( channel != null )
				{
					channelIds.add(channel.getId());
				}
			}
		}
		ProgramsResponse programsResponse = null;
		if(channelIds.size() == 0) {
			// With no usable channel the response still carries a message, so a caller that checks
			// getErrorMessage would see it as an error.
			programsResponse = new ProgramsResponse(programsRequest, new ArrayList(), "Channel Index out of bound");

		}else {
			// Request times are stored in milliseconds, while the database is queried in seconds.
			List<ProgramData> dbPrograms = mGuideDb.getProgramData(channelIds, programsRequest.getStartTime().getTime() / 1000, programsRequest.getEndTime().getTime() / 1000);
			// Built from the whole channel list, not just the index range, so the grouped lists
			// line up with positions in the request's list.
			HashMap<String, Integer> channelIndexById = makeChannelIndexMap(programsRequest.getChannelList());
			List<Program> programs = new ArrayList <Program>();

			for (ProgramData pData : dbPrograms) {
				programs.add(new Program(pData));
			}

			List<List<Program>> programsArray = indexPrograms(programs, channelIndexById);
			programsResponse = new ProgramsResponse(programsRequest, programsArray, null);
		}
		return programsResponse;
	}
	
	/**
	 * Looks in the database first and calls the server only when the program is not stored. The
	 * result always holds exactly one inner list, which is empty when nothing was found;
	 * errorMessage stays null on success.
	 */
	private ProgramsResponse loadProgramDetails(String programId)
	{
		// check db first
		List<Program> programsList = new ArrayList<Program>();
		List<List<Program>> programsArray = new ArrayList<List<Program>>();
		String errorMessage = null;
		
		ProgramData programData = mGuideDb.getProgram(programId); 
		if(programData == null)
		{
			// try the api call next
			try {
			ProgramResponse programResponse = mGuideAPI.getProgramByIds(programId);
			if (programResponse !=null && programResponse.programs.size() > 0) {
				// Only the first program returned is used.
				Program program = new Program(programResponse.programs.get(0));
				programsList.add(program);
			} else {
				errorMessage = "no program data";
			}
			} catch (RetrofitError e) {
				errorMessage = e.getLocalizedMessage();
			}
		}
		else
		{
			// make a list and return it
			Program program = new Program(programData); 
			programsList.add(program);
		}
		
		// return the data
		programsArray.add(programsList);
		return new ProgramsResponse(null, programsArray, errorMessage);		
	}
	

	
	/**
	 * Makes one server call per channel with a non-empty id, each covering ONE_DAY seconds from
	 * startDate. Any RetrofitError ends the whole batch with an empty list, dropping programs
	 * already gathered from earlier channels. Programs are grouped by position in the channels
	 * argument, not in the request's list.
	 */
	private ProgramsResponse loadFullDayProgramsForAllChannels(Date startDate, ProgramsRequest request, List<Channel> channels) {
		try {
			long startTimeSecs = startDate.getTime()/1000;
			long durationSecs = ONE_DAY;
			ArrayList<Program> fullProgramList = new ArrayList<Program>();
			for (Channel channel : channels) {
				String channelId = channel.getId();
				if (!TextUtils.isEmpty(channelId)) {
					ProgramResponse response = mGuideAPI.getPrograms(channelId, startTimeSecs, durationSecs);
					if (response != null && !MobiUtil.isEmpty(response.programs)) {
						for (ProgramData p : response.programs) {
							Program program = new Program(p);
							fullProgramList.add(program);
						}
					}
				}
			}

			HashMap<String, Integer> channelIndexById = makeChannelIndexMap(channels);
			List<List<Program>> programsArray = indexPrograms(fullProgramList, channelIndexById);
			return new ProgramsResponse(request, programsArray, null);		
		} catch (RetrofitError e) {
			if (e.getKind() == RetrofitError.Kind.NETWORK) {
				return new ProgramsResponse(request, new ArrayList(), e.getLocalizedMessage(), ErrorType.NETWORK_ERROR);				
			} else if (e.getKind() == RetrofitError.Kind.HTTP) {
				return new ProgramsResponse(request, new ArrayList(), e.getLocalizedMessage(), ErrorType.SERVER_ERROR);				
			} else {
				return new ProgramsResponse(request, new ArrayList(), e.getLocalizedMessage(), ErrorType.GENERIC_ERROR);				
			}
		}
	}
	
	/**
	 * Flattens the per-channel lists into one database insert. A null list returns false, so
	 * callers fall back to their earlier database result.
	 */
	private boolean persistFullDayPrograms(ProgramsResponse programsResponse) 
	{
		boolean successfulDbInsert = false;
		List<List<Program>> programChannelArray = programsResponse.getPrograms();
		if (programChannelArray != null) {
			List<ProgramData> programsList = new ArrayList<ProgramData>();
			for (List<Program> channelProgramList : programChannelArray) {
				for (Program p : channelProgramList) {
					programsList.add(p.getData());
				}
			}
			successfulDbInsert = mGuideDb.insertPrograms(programsList);
		}
		return successfulDbInsert;
	}
	
	/*
	 * Indexing Helpers
	 */
	
	private String channelArrayToCSVString(List<Channel> channels, int fromIndex, int toIndex) {
		if (channels.size() == 0) return "";
		if (fromIndex < 0) fromIndex = 0;
		if (toIndex >= channels.size()) toIndex = channels.size() - 1;
		StringBuilder list = new StringBuilder(50);
		for (int channeIndex = fromIndex; channeIndex <= toIndex; channeIndex++) {
			Channel channel = channels.get(channeIndex);
			list.append(channel.getId());
			list.append(",");
		}
		return list.toString();
	}
	
	/**
	 * Maps each channel id to its position in the list; if an id appears twice, the later position
	 * wins.
	 */
	private HashMap<String, Integer> makeChannelIndexMap(List<Channel> channels) {
		HashMap<String, Integer> channelIndexById = new HashMap<String, Integer>();
		int index = 0;
		for (Channel channel : channels) {
			channelIndexById.put(channel.getId(), new Integer(index));
			index++;
		}
		return channelIndexById;
	}
	

	
	/* 
	 * Convert actual channel ID to index within the channel array
	 */
	private void setChannelIndexForEachProgram(List<Program> programs, HashMap<String, Integer> channelIndexById) {
		// Programs whose channel id is not in the map keep whatever index they already had.
		for (Program program : programs) {
			Integer i = channelIndexById.get(program.getChannelId());
			if (null != i) {
				program.setChannelIndex(i.intValue());
			}
		}		
	}
	
	/**
	 * Orders programs by channel index, ascending.
	 */
	private class ProgramChannelIndexComparator implements Comparator<Program> {
			@Override
			public int compare(Program lhs, Program rhs) {
				if (lhs.getChannelIndex() > rhs.getChannelIndex()) {
					return 1;
				} else if (lhs.getChannelIndex() < rhs.getChannelIndex()) {
					return -1;
				} else {
					return 0;
				}
			}
	}
	
	/**
	 * Orders programs by start time, ascending, with equal times comparing as 0.
	 */
	public class ProgramStartComparator implements Comparator<Program> {
		@Override
		public int compare(Program lhs, Program rhs) {
			if (lhs.getStartTime() < rhs.getStartTime()) {
				return -1;
			} else if (lhs.getStartTime() > rhs.getStartTime()) {
				return 1;
			} else {
				return 0;
			}
		}
	}
	
	private List<Program> sortProgramsByStartTime(List<Program> programs) {
		// Collections.sort is stable, so programs with equal start times keep the order they came
		// in.
		Collections.sort(programs, new ProgramStartComparator());
		return programs;
	}
	
	/**
	 * Grows the outer list up to the highest channel index seen, so channels with no programs
	 * still get an empty list below it. For example, indexes 0 and 3 produce four lists, with
	 * lists 1 and 2 empty.
	 */
	private List<List<Program>> makeChannelListFromProgramList(List<Program> programs) {
		List<List<Program>> allPrograms = new ArrayList<List<Program>>();
		for (Program program : programs) {
			final int chIndex = program.getChannelIndex();
			while(allPrograms.size() <= chIndex) {
				allPrograms.add(new ArrayList<Program>());
			}
			List<Program> channelPrograms = allPrograms.get(chIndex);
			channelPrograms.add(program);
		}
		return allPrograms;
	}
	
	/**
	 * A null program list gives null rather than an empty list.
	 */
	private List<List<Program>> indexPrograms(List<Program> programs, HashMap<String, Integer> channelIndexById) {
		List<List<Program>> channels = null;
		if (null == programs) {
			channels = null;			
		} else {
			setChannelIndexForEachProgram(programs, channelIndexById);
			channels = makeChannelListFromProgramList(programs);
			for (List<Program> channelPrograms : channels) {
				sortProgramsByStartTime(channelPrograms);
			}
		}
		return channels;
	}
	
	class ChannelsRequestRunnable implements Runnable {
		private GuideListener guideListener;
		
		public ChannelsRequestRunnable(GuideListener guideListener){
			this.guideListener = guideListener;
		}
		
		@Override
	    public void run() {
			// Renames the pool thread so logs show which kind of request it is running.
			Thread.currentThread().setName(TVGuide.class.getSimpleName() + ":" + ChannelsRequestRunnable.class.getSimpleName());
			mLogger.debug("getChannels - Epg in thread: {}", Thread.currentThread());
			ArrayList<Channel> channels = new ArrayList<Channel>();
			// The stored lineup is read under the lock, so a load that another thread finishes
			// meanwhile is seen.
			synchronized (channelLock) {
			List<ChannelData> channelArray = mGuideDb.getChannels();
			for (ChannelData chData : channelArray) {
				channels.add(new Channel(chData));
			}

			// When the lineup is already loaded, the listener gets the database copy right away
			// but still passes through the block below, which does nothing while the pending flag
			// is set.
			if (mChannelsLoaded ) {
				guideListener.onChannelRequestSuccess(new ChannelsResponse(channels, null));
			}else {
				mChannelGuideListener.add(guideListener);
			}
			}

			// The server load runs while channelLock is held, so other channel requests wait at
			// the first block until it finishes and then see the updated flags.
			synchronized (channelLock) {
				if (!mChannelsPendingLoaded ) {
					mChannelsPendingLoaded = true;
					ChannelsResponse channelsResponse = loadChannels();
					// Stored even after an error, so mChannels may hold a partial lineup.
					mChannels = channelsResponse.getChannels();

					if (channelsResponse.getErrorMessage() != null) {
						for (GuideListener pendingListener : mChannelGuideListener) {
							pendingListener.onChannelRequestFailure(channelsResponse);
						}
						mChannelGuideListener.clear();
						mChannelsPendingLoaded = false;
					} else {
						// The server lineup is compared with the database snapshot this thread
						// read above, and it is written only when the two differ.
						if (!equals(mChannels, channels)) {
							ArrayList<ChannelData> channelData = new ArrayList<ChannelData>();
							for (Channel ch : mChannels) {
								channelData.add(ch.getData());
							}

							// If the insert fails, mChannelsLoaded stays false, the pending
							// listeners still get the server lineup, and the next request loads again.
							if (mGuideDb.insertChannels(channelData)) {
								mChannelsLoaded = true;
							} else {
								mChannelsPendingLoaded = false;
							}
							for (GuideListener pendingListener : mChannelGuideListener) {
								pendingListener.onChannelRequestSuccess(channelsResponse);
							}
							mChannelGuideListener.clear();
						} else {
							// An unchanged lineup needs no write, so it counts as loaded at once.
							mChannelsLoaded = true;
							for (GuideListener pendingListener : mChannelGuideListener) {
								pendingListener.onChannelRequestSuccess(channelsResponse);
							}
							mChannelGuideListener.clear();
						}
					}
				}
			}
	    }

		/**
		 * True when both lists have the same size and every channel of list1 is found in list2 by
		 * Channel.equals; order is ignored.
		 */
		private boolean equals (List<Channel> list1, List<Channel> list2) {
			if (list1.size() != list2.size()){
				return false;
			}
			for(Channel ch: list1) {
				if (!list2.contains(ch)){
					return false;
				}
			}
			return true;
		}
	}

	class ProgramsRequestRunnable implements Runnable {
		private ProgramsRequest mProgramsRequest;
		private GuideListener mGuideListener;

		public ProgramsRequestRunnable(ProgramsRequest programsRequest, GuideListener guideListener){
			mProgramsRequest = programsRequest;
			mGuideListener = guideListener;
		}
		
		@Override
	    public void run() {
			Thread.currentThread().setName(TVGuide.class.getSimpleName() + ":" + ProgramsRequestRunnable.class.getSimpleName());
			mLogger.debug("Epg getPrograms - in thread: {}", Thread.currentThread());
			// The database snapshot is taken first and is returned when there is nothing to fetch
			// or when storing fetched data fails.
			ProgramsResponse responseToDb = loadProgramsFromDb(mProgramsRequest);

			// Fetched days are keyed by local midnight. For example, a request from 22:00 to 01:00
			// the next day has two different days, so both are checked.
			Date startDay = DateTimeUtil.getStartOfDateLocal(
					mProgramsRequest.getStartTime()).getTime();

			Date endDay = DateTimeUtil.getStartOfDateLocal(
					mProgramsRequest.getEndTime()).getTime();
			List<Channel> fetchedChannelStart = null;
			List<Channel> fetchedChannelEnd = null;

			fetchedChannelStart = fetchedProgramsDays(startDay, mProgramsRequest);
			// Only the days holding the start and end times are checked.
			if (endDay.getTime() != startDay.getTime()) {
				fetchedChannelEnd = fetchedProgramsDays(endDay, mProgramsRequest);
			}
			if ((fetchedChannelStart != null && fetchedChannelStart.size() > 0) || (fetchedChannelEnd != null && fetchedChannelEnd.size() > 0)){


				// fetchedProgramsDays always returns a list, so this branch runs whenever any day
				// needs fetching; an empty start list makes the start-day load issue no server
				// calls.
				if (fetchedChannelStart != null) {
					// Load data from server for full day
					ProgramsResponse programsResponse = loadFullDayProgramsForAllChannels(startDay, mProgramsRequest, fetchedChannelStart);

					if (programsResponse.getErrorMessage() == null) {
						if (persistFullDayPrograms(programsResponse)) {

							// A day is marked only after its programs are stored, so a failed
							// fetch or insert leaves it to be fetched on the next request.
							updateProgramsDays(startDay, fetchedChannelStart);
							if (fetchedChannelEnd != null) {

								programsResponse = loadFullDayProgramsForAllChannels(endDay, mProgramsRequest, fetchedChannelEnd);
								if (programsResponse.getErrorMessage() == null) {
									if (persistFullDayPrograms(programsResponse)) {
										updateProgramsDays(endDay, fetchedChannelEnd);
										// The database is read again so the reply covers the
										// requested window from stored data, not just the days
										// just fetched.
										mGuideListener.onProgramRequestSuccess(loadProgramsFromDb(mProgramsRequest));
									} else {
										// couldn't insert into the db - fallback, will try next time
										mGuideListener.onProgramRequestSuccess(responseToDb);
									}
								} else {
									// The start day is already marked here, so a retry fetches
									// only the end day.
									mGuideListener.onProgramRequestFailure(programsResponse);
								}
							} else {
								mGuideListener.onProgramRequestSuccess(loadProgramsFromDb(mProgramsRequest));
							}
						} else {
							// couldn't insert into the db - fallback, will try next time
							mGuideListener.onProgramRequestSuccess(responseToDb);
						}
					} else {
						// A server failure is reported with an empty program list and the mapped
						// ErrorType.
						mGuideListener.onProgramRequestFailure(programsResponse);
					}
				} else if (fetchedChannelEnd != null) {

					ProgramsResponse programsResponse = loadFullDayProgramsForAllChannels(endDay, mProgramsRequest, fetchedChannelEnd);
					if (programsResponse.getErrorMessage() == null) {
						if (persistFullDayPrograms(programsResponse)) {
							updateProgramsDays(endDay, fetchedChannelEnd);
							mGuideListener.onProgramRequestSuccess(loadProgramsFromDb(mProgramsRequest));
						} else {
							// couldn't insert into the db - fallback, will try next time
							mGuideListener.onProgramRequestSuccess(responseToDb);
						}
					} else {
						mGuideListener.onProgramRequestFailure(programsResponse);
					}
				}
			} else {
				mGuideListener.onProgramRequestSuccess(responseToDb);
			}
	    }
	}
	
	class ProgramRequestRunnable implements Runnable {
		private String mProgramId;
		private GuideListener mGuideListener;

		public ProgramRequestRunnable(String programId, GuideListener guideListener){
			mProgramId = programId;
			mGuideListener = guideListener;
		}		
		
		@Override
	    public void run() {
			Thread.currentThread().setName(TVGuide.class.getSimpleName() + ":" + ProgramRequestRunnable.class.getSimpleName());
			mLogger.debug("Epg getProgram - in thread: {}", Thread.currentThread());			
			ProgramsResponse programResponse = loadProgramDetails(mProgramId);		
			// The error message alone decides the callback: a program found in the database or on
			// the server means success.
			if (programResponse.getErrorMessage() != null) {
				mGuideListener.onProgramRequestFailure(programResponse);
			} else {
				mGuideListener.onProgramRequestSuccess(programResponse);
			}				
	    }
	}
}
