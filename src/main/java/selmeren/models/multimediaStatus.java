/*
 * Holds a single int status value, which is 0 until setMultimediaStatus is called.
 */
package selmeren.models;

public class multimediaStatus {
	private int multimediaStatus;
    


	public int getMultimediaStatus() {
		return multimediaStatus;
	}

	public void setMultimediaStatus(int multimediaStatus) {
		this.multimediaStatus = multimediaStatus;
	}





}
