/*
 * Maps one JSON object to a ReportReason. Through optString, a missing id, text or image becomes
 * an empty string, and reportToServer defaults to true when absent.
 */
package app.core;

import org.json.JSONObject;

import repository.StoryRepository;

public class ReportOptionParser extends StoryRepository
{
	@Override
	public ReportReason parse( JSONObject json )
	{
		ReportReason reportReason = new ReportReason();
		reportReason.setId( json.optString( "id" ) );
		reportReason.setText( json.optString( "text" ) );
		reportReason.setImage( json.optString( "image" ) );
		reportReason.setReportToServer( json.optBoolean( "reportToServer", true ) );

		return reportReason;
	}
}
