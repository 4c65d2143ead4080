/*
 * An IntentService that loads, expands and saves playlists on its worker thread, driven by LOAD,
 * EXPAND, SAVE and CANCEL intent actions, and reports each outcome with a broadcast.
 * onHandleIntent dispatches each queued action: loading and saving go through a PlaylistStore kept
 * in a field, and expansion goes through a PlaylistExpander fed from resource string arrays. Each
 * setStatus call records the status in a field and in private SharedPreferences, so the static
 * query methods can read the last status from any context. CANCEL is intercepted in
 * onStartCommand, which sets a flag and cancels the current store and expander so the running job
 * can notice it.
 */
package com.mivorio.dev86290.app246333;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast4000_PlaylistManager extends IntentService {
    /**
     * Last status passed to setStatus. It is volatile, like the other fields, because
     * onStartCommand and onDestroy run on the main thread while onHandleIntent runs on the worker
     * thread.
     */
    private volatile PlaylistStatus status;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStore store;
    /**
     * Set only by a CANCEL intent and never cleared here, so every later LOAD or EXPAND handled by
     * the same service instance also reports cancellation.
     */
    private volatile boolean cancelled;
    
    public Podcast4000_PlaylistManager() {
        super("Podcast4000_PlaylistManager");
        // The constructor does not write to preferences, so readStatus keeps returning whatever
        // status was last persisted until setStatus runs.
        status = PlaylistStatus.UNKNOWN;
    }
    
    /**
     * Returns a Playlist only when the store loaded without cancellation or ERROR and its
     * timestamp passes the age check; otherwise it returns null. For staleness, a missing file or
     * an IOException, the reason is left in status; for a cancelled or errored store, status stays
     * at the caller's LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        
        // The store goes into the field before loading so that a CANCEL arriving mid-load can mark
        // it CANCELLED.
        store = new PlaylistStore();
        if(store != null) {
            try {
                long currentTime = System.currentTimeMillis();

                store.load(this, filename);
                
                if(store.isCancelled() || store.state == JobState.ERROR) {
                    playlist = null;
                }else {
                    // If the time difference is negative (a "from the future" playlist),
                    //  or the playlist is older than the maximum age considered fresh,
                    //  we'll treat the playlist as stale.
                    long ageIfCreatedAt = currentTime - store.timestamp;
                    // Example: with maxAge 86,400,000 (one day), a timestamp 90,000,000 ms old
                    // gives STALE, and one 5,000 ms in the future gives age -5000, which is also
                    // STALE. A maxAge of zero or less skips the check entirely.
                    if(maxAge > 0 && (ageIfCreatedAt < 0 || ageIfCreatedAt > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    }else {
                        // We had a successfully saved playlist that was either NOT stale,
                        //  or we don't have stale checking turned on.
                        playlist = new Playlist(store, this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }catch(FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it must be caught first to get its
                // own NOT_FOUND status.
                setStatus(PlaylistStatus.NOT_FOUND);
            }catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }
    
    // Saves a playlist to a file.
	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty filename or a null playlist yields ERROR_SAVING and an error broadcast
		// without creating a store. MODE_PRIVATE without MODE_APPEND replaces any existing file
		// content.
		try {
			if(playlist == null || filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
				return;
			}
			
			setStatus(PlaylistStatus.SAVING);
			
			// The field is replaced so onDestroy sees this store; while status is SAVING,
			// onDestroy leaves the store's state alone.
			store = new PlaylistStore(playlist);
			if(store != null) {
	            store.state = JobState.RUNNING;

				DataOutputStream output = null;
	            try {
		    	    output = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
	                store.write(output);
	            	store.state = JobState.DONE;
	            }catch(IOException e) {
	            	store.state = JobState.ERROR;
	            	// Rethrown so the outer catch sets ERROR_SAVING and broadcasts. The finally
	            	// block still flushes and closes, and close runs even if flush throws.
	            	throw e;
	            }finally {
	                if( output != null ) {
	                	try {
	                		output.flush();
	                	}finally {
	                		output.close();
	                	}
	                }
	            }
	            
				// Reached only after write, flush and close all succeed; the broadcast carries
				// just the filename.
				setStatus(PlaylistStatus.SAVED);
				
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev86290.app246333.Podcast4000.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
			}
		}catch(IOException e) {
		    e.printStackTrace();
		    setStatus(PlaylistStatus.ERROR_SAVING);
		    broadcastError(filename, null);
		}
	}
    
	/**
	 * commit() writes synchronously, so once this returns, readStatus in another component sees
	 * the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev86290.app246333.Podcast4000.PlaylistManager", Context.MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads the status field, so callers must call setStatus before this to send the right STATUS
	 * extra.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev86290.app246333.Podcast4000.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) {
			intent.putExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null) {	
			intent.putExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}
	
	// === STATUS QUERIES ===
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here and as saving in isSaving.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored. valueOf throws IllegalArgumentException for
	 * a string that is not a constant name, but setStatus only ever stores name().
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev86290.app246333.Podcast4000.PlaylistManager", Context.MODE_PRIVATE);
		if(preferences != null && preferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	// === LIFECYCLE METHODS ===
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
    	// While a save is in progress, the store's state is not changed to CANCELLED. Otherwise,
    	// only PENDING or RUNNING stores are moved to CANCELLED, so DONE or ERROR results are
    	// kept.
    	if(status != PlaylistStatus.SAVING) {
	        if(store != null) {
	        	// Only set the job state to cancelled if it's not already in a final state, like saved.
	        	if(store.state == JobState.PENDING || store.state == JobState.RUNNING) {
	        		store.state = JobState.CANCELLED;
	        	}
	        }
    	}
        
        if(expander != null) {
        	// Only an expander that is still pending or running is cancelled.
        	if(expander.isPending() || expander.isRunning()) {
        		expander.cancel();
        	}
        }
        
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on one worker thread, one intent at a time, in arrival order.
        if(intent != null) {
        	Playlist playlist = null;
            final String action = intent.getAction();
            if("com.mivorio.dev86290.app246333.Podcast4000.PlaylistManager.action.LOAD".equals(action)) {
            	setStatus(PlaylistStatus.LOADING);

            	final String filename = intent.getStringExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.FILENAME");
            	// The default maximum age is DateUtils.DAY_IN_MILLIS, 86,400,000 ms.
            	final long maxAge = intent.getLongExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
            	if(filename == null || "".equals(filename)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            	}else {
            		playlist = loadPlaylist(filename, maxAge);
            		// Any of the three cancel sources wins over the load result, so a cancelled
            		// store reports CANCELLED_LOADING instead of PLAYLIST_NOT_LOADED.
            		if(!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
            			if(playlist != null) {
            				if(playlist != null) {
		            			Intent broadcastIntent = new Intent();
		        				broadcastIntent.setAction("com.mivorio.dev86290.app246333.Podcast4000.PlaylistManager.broadcast.PLAYLIST_LOADED");
		        				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        				broadcastIntent.putExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.PLAYLIST", playlist);
		        				broadcastIntent.putExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.FILENAME", filename);
		        				sendBroadcast(broadcastIntent);
            				}
            			}else {
            				// The STATUS extra tells receivers why no playlist came back, for
            				// example STALE or NOT_FOUND.
            				Intent broadcastIntent = new Intent();
	        				broadcastIntent.setAction("com.mivorio.dev86290.app246333.Podcast4000.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        				broadcastIntent.putExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.STATUS", status.name());
	        				broadcastIntent.putExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.FILENAME", filename);
	        				sendBroadcast(broadcastIntent);
            			}
            		}else {
            			setStatus(PlaylistStatus.CANCELLED_LOADING);
                		broadcastError(filename, null);
            		}
            	}
            }else if("com.mivorio.dev86290.app246333.Podcast4000.PlaylistManager.action.EXPAND".equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	final Playlist unexpandedPlaylist = intent.getParcelableExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.PLAYLIST");
            	if(unexpandedPlaylist != null) {
            		String playlistId = unexpandedPlaylist.getId();
	        		// Missing IDs default to 0, which Resources.getStringArray rejects with
	        		// Resources.NotFoundException.
	        		final int filesResourceId = intent.getIntExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.FILES_RES_ID", 0);
	        		final int titlesResourceId = intent.getIntExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.TITLES_RES_ID", 0);
	        		final int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	        		final int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	        		final String filename = intent.getStringExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.FILENAME");
	        		// An empty filename turns saving off. A missing (null) filename passes this
	        		// test, and savePlaylist then reports ERROR_SAVING.
	        		final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	        		if(!cancelled) {
			    	    Resources resources = getResources();
			    	    if(resources != null){
	    			        // The expander is stored in the field before build so a CANCEL
	    			        // arriving during addTracks can reach it.
	    			        expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
	    			        
	    			        // Build this playlist from the existing playlist, so all associated values will be carried over.
	    			        playlist = expander.setDescription(unexpandedPlaylist.getDescription())
	    			        					.setLastFilenames(unexpandedPlaylist.getLastFilenames())
	    			        					.setCurrentReference(unexpandedPlaylist.getCurrentReference())
	    			        					.setDefaultLicenseAgreed(unexpandedPlaylist.isDefaultLicenseAgreed())
	    			        					.addTracks(resources.getStringArray(filesResourceId), resources.getStringArray(titlesResourceId), resources.getStringArray(descriptionsResourceId), resources.getStringArray(trackTypesResourceId))
	    			        					.build();
			    	    }
	        		}
	            	
	        		// This is checked after build, so a cancel arriving before or during expansion
	        		// replaces the EXPANDED result.
	        		if(cancelled || (expander != null && expander.isCancelled())) {
	        			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        			broadcastError(null, playlistId);
	        		}else {
	            		// The playlist is still null here if the cancel flag was already set
	            		// before building or if getResources returned null.
	            		if(playlist != null) {
	            			setStatus(PlaylistStatus.EXPANDED);
	            			if(playlist != null) {
		            			Intent broadcastIntent = new Intent();
		        				broadcastIntent.setAction("com.mivorio.dev86290.app246333.Podcast4000.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		        				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        				broadcastIntent.putExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.PLAYLIST", playlist);
		        				broadcastIntent.putExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
		        				sendBroadcast(broadcastIntent);
	        				}
	    		    	    
	            			// The save runs after the EXPANDED broadcast, so receivers get the
	            			// playlist before it is on disk; status then moves from EXPANDED
	            			// through SAVING to SAVED or ERROR_SAVING.
	            			if(saveAfterExpanding) {
		        				savePlaylist(playlist, filename);
	            			}
	            		}else {
	            			setStatus(PlaylistStatus.ERROR_EXPANDING);
	            			broadcastError(null, playlistId);
	            		}
	        		}
            	}else {
            		// Without a playlist extra there is no ID to put in the error broadcast.
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, null);
            	}
            }else if("com.mivorio.dev86290.app246333.Podcast4000.PlaylistManager.action.SAVE".equals(action)) {
            	// savePlaylist sets SAVING again after checking its arguments; a missing playlist
            	// or filename ends in ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
            	
            	playlist = intent.getParcelableExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.PLAYLIST");
            	String filename = intent.getStringExtra("com.mivorio.dev86290.app246333.PlaylistManager.extra.FILENAME");

            	savePlaylist(playlist, filename);
	        }else if("com.mivorio.dev86290.app246333.Podcast4000.PlaylistManager.action.CANCEL".equals(action)) {
	        	// Cancelling is handled in onStartCommand.
	        }
        }
    }
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    if(intent != null) {
	        final String action = intent.getAction();
	        // This runs on the main thread before the intent is queued, so it can reach a job that
	        // onHandleIntent is running right now.
	        if("com.mivorio.dev86290.app246333.Podcast4000.PlaylistManager.action.CANCEL".equals(action)) {
	        	// Handled here so the cancel takes effect right away instead of
	        	//  waiting behind intents queued for onHandleIntent.
	        	cancelled = true;
	        	
	            if(store != null) {
	                store.state = JobState.CANCELLED;
	            }
	            if(expander != null) {
	                expander.cancel();
	            }
	            
	        	// Asks the service to stop, which leads to onDestroy cancelling any pending or
	        	// running expander.
	        	stopSelf();
	        }
	    }
	
	    // Every intent, CANCEL included, is still passed on to be queued; the CANCEL branch in
	    // onHandleIntent does nothing.
	    return super.onStartCommand(intent, flags, startId);
	}
}
