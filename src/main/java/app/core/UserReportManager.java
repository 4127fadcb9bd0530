/*
 * Keeps three ReportReason lists plus a transparency flag and a flash string in one lazily created
 * shared instance. The lists come from the report_options, report_options_videochat and
 * report_options_stream arrays. load first fills the lists from JSON cached in the
 * "UserReportManager" preferences file, then requests "userreport/config". On response it sets the
 * two scalar fields and, for each array present, caches its text and reparses it. reset wipes the
 * preferences and drops the instance, so the next getInstance starts with null lists.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiClient2;

public class UserReportManager {
	public boolean videochatReportTransparent;
	public String transparentFlash;
	/**
	 * Each list is null until its parse method runs, and the getters return it as is, so callers
	 * can get null before load.
	 */
	public List<ReportReason> reportOptions;
	public List<ReportReason> videoReportOptions;
	public List<ReportReason> liveStreamReportOptions;

	public static  UserReportManager instance = null;

	public static  UserReportManager getInstance() {
		if (instance == null) {
			instance = new  UserReportManager();
		}
		return instance;
	}

	/**
	 * Forgets the options, in memory and cached, e.g. when the session ends.
	 */
	public static void reset(Context context) {
		// apply writes the cleared file asynchronously. A callback from an earlier load still
		// holds the old object and keeps updating that one.
		context.getSharedPreferences("UserReportManager", Context.MODE_PRIVATE).edit().clear().apply();
		instance = null;
	}

	public static void load(Context context) {
		// This local shadows the static field and is captured by the callbacks below, so a
		// response updates the object that was current when load was called.
		UserReportManager instance = getInstance();

		SharedPreferences sharedPreferences = context.getSharedPreferences("UserReportManager", Context.MODE_PRIVATE);

		// An empty string means nothing was cached; the parse is skipped and the list keeps its
		// current value, which is null for a fresh instance.
		String reportOptionsStr = sharedPreferences.getString("UserReportManager.KEY_REPORT_OPTIONS", "");
		if (!TextUtils.isEmpty(reportOptionsStr)) {
			instance.parseReportOptions(reportOptionsStr);
		}

		String videoReportOptionsStr = sharedPreferences.getString("UserReportManager.KEY_VIDEO_REPORT_OPTIONS", "");
		if (!TextUtils.isEmpty(videoReportOptionsStr)) {
			instance.parseVideoReportOptions(videoReportOptionsStr);
		}

		String liveStreamReportOptionsStr = sharedPreferences.getString("UserReportManager.KEY_LIVE_STREAM_REPORT_OPTIONS", "");
		if (!TextUtils.isEmpty(liveStreamReportOptionsStr)) {
			instance.parseLiveStreamOptions(liveStreamReportOptionsStr);
		}

		java.util.Map reloadResponseParams = null;

		ApiClient2.getInstance().requestWithErrorListener(Request.Method.GET, "userreport/config", reloadResponseParams, (response, fromCache, isFinal) -> {
			// A missing key leaves the flag false and, through optString, sets the flash to an
			// empty string.
			instance.setVideochatReportTransparent(response.optBoolean("videochat_report_transparent", false));
			instance.setTransparentFlash(response.optString("videochat_report_transparent_flash"));

			// Each array is handled on its own. When present, its text replaces the cached copy
			// and is parsed; when absent, both the cache and the list keep their earlier content.
			JSONArray reportOptionsJSONArray = response.optJSONArray("report_options");
			if (reportOptionsJSONArray != null) {
				String reportOptions = reportOptionsJSONArray.toString();
				sharedPreferences.edit().putString("UserReportManager.KEY_REPORT_OPTIONS", reportOptions).apply();
				instance.parseReportOptions(reportOptions);
			}

			JSONArray videoReportOptionsJSONArray = response.optJSONArray("report_options_videochat");
			if (videoReportOptionsJSONArray != null) {
				String videoReportOptions = videoReportOptionsJSONArray.toString();
				sharedPreferences.edit().putString("UserReportManager.KEY_VIDEO_REPORT_OPTIONS", videoReportOptions).apply();
				instance.parseVideoReportOptions(videoReportOptions);
			}

			JSONArray liveStreamJSONArray = response.optJSONArray("report_options_stream");
			if (liveStreamJSONArray != null) {
				String liveStreamOptions = liveStreamJSONArray.toString();
				sharedPreferences.edit().putString("UserReportManager.KEY_LIVE_STREAM_REPORT_OPTIONS", liveStreamOptions).apply();
				instance.parseLiveStreamOptions(liveStreamOptions);
			}

			// One missing array is enough to log the whole response and record one exception,
			// while the arrays that were present stay applied.
			if (reportOptionsJSONArray == null || videoReportOptionsJSONArray == null || liveStreamJSONArray == null) {
				FirebaseCrashlytics.getInstance().log(String.valueOf(response));
				FirebaseCrashlytics.getInstance().recordException(new Exception("UserReportManager could not be loaded"));
			}
		}, false, (error) -> {
			FirebaseCrashlytics.getInstance().log(String.valueOf(error));
			FirebaseCrashlytics.getInstance().recordException(new Exception("UserReportManager could not be loaded"));
		});
	}

	public final void parseReportOptions(String reportOptionsStr) {
		// The list is replaced before parsing, and a bad element stops the loop, so the list keeps
		// only the entries before it. For [{'id':'a'},5], getJSONObject(1) throws and the list
		// holds one reason.
		reportOptions = new ArrayList();

		if (!TextUtils.isEmpty(reportOptionsStr)) {
			try {
				ReportOptionParser reportOptionParser = new ReportOptionParser();
				JSONArray reportOptionsJSONArray = new JSONArray(reportOptionsStr);
				for (int i = 0; i < reportOptionsJSONArray.length(); i++) {
					ReportReason reportReason = reportOptionParser.parse(reportOptionsJSONArray.getJSONObject(i));
					reportOptions.add(reportReason);
				}
			} catch (JSONException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			} catch(Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	public final void parseVideoReportOptions(String videoReportOptionsStr) {
		// Same steps as parseReportOptions, applied to the video chat list.
		videoReportOptions = new ArrayList();

		if (!TextUtils.isEmpty(videoReportOptionsStr)) {
			try {
				ReportOptionParser reportOptionParser = new ReportOptionParser();
				JSONArray videoReportOptionsJSONArray = new JSONArray(videoReportOptionsStr);
				for (int i = 0; i < videoReportOptionsJSONArray.length(); i++) {
					ReportReason reportReason = reportOptionParser.parse(videoReportOptionsJSONArray.getJSONObject(i));
					videoReportOptions.add(reportReason);
				}
			} catch (JSONException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			} catch(Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	public final void parseLiveStreamOptions(String liveStreamReportOptionsStr) {
		// Same steps as parseReportOptions, applied to the live stream list.
		liveStreamReportOptions = new ArrayList();

		if (!TextUtils.isEmpty(liveStreamReportOptionsStr)) {
			try {
				ReportOptionParser videoReportOptionsParser = new ReportOptionParser();
				JSONArray liveStreamReportOptionsJSONArray = new JSONArray(liveStreamReportOptionsStr);
				for (int i = 0; i < liveStreamReportOptionsJSONArray.length(); i++) {
					ReportReason reportReason = videoReportOptionsParser.parse(liveStreamReportOptionsJSONArray.getJSONObject(i));
					liveStreamReportOptions.add(reportReason);
				}
			} catch (JSONException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			} catch(Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	public List<ReportReason> getReportOptions() {
		// Returns the field itself. A later parse swaps in a new list, so a reference held by a
		// caller keeps the older entries.
		return reportOptions;
	}

	public List<ReportReason> getLiveStreamOptions() {
		return liveStreamReportOptions;
	}

	public List<ReportReason> getVideoReportOptions() {
		return videoReportOptions;
	}

	public boolean isVideochatReportTransparent() {
		return videochatReportTransparent;
	}

	public void setVideochatReportTransparent(boolean videochatReportTransparent) {
		this.videochatReportTransparent = videochatReportTransparent;
	}

	public String getTransparentFlash() {
		return transparentFlash;
	}

	public void setTransparentFlash(String transparentFlash) {
		this.transparentFlash = transparentFlash;
	}
}
