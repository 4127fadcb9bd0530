package app.core;

/**
 * One report option from userreport/config: its id, text and icon, and whether choosing it sends a
 * report to the server.
 */
public class ReportReason {

	public String id;

	public String text;

	public String image;

	public boolean reportToServer;

	public void setId(String id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setReportToServer(boolean reportToServer) {
		this.reportToServer = reportToServer;
	}

	public String getId() {
		return id;
	}

	/**
	 * The id, as the report request sends it.
	 */
	public String getReasonKey() {
		return id;
	}

	public String getLabel() {
		return text;
	}

	public String getTitle() {
		return text;
	}

	public String getIconUrl() {
		return image;
	}

	public boolean isReportable() {
		return reportToServer;
	}

	public boolean isEnabled() {
		return reportToServer;
	}
}
