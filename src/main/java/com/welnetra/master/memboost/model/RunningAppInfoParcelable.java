/*
 * Carries one running app's package, label, three flags, memory and pid list across a Parcel. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them, so both must
 * change together.
 */
package com.welnetra.master.memboost.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welnetra.base.collection.IntList;

public class RunningAppInfoParcelable implements Parcelable {

	private String packageName;
	private String label;
    private boolean killable;
    private boolean locked;
    private boolean whitelisted;
    private long memory;
    private IntList pids;
    
	/**
	 * Static creator for the Parcelable. createFromParcel and newArray delegate to the helper
	 * methods, which build through the Parcel constructor or allocate an array of the given size.
	 */
	public static final Parcelable.Creator<RunningAppInfoParcelable> CREATOR = new Parcelable.Creator<RunningAppInfoParcelable>() {
		
        public RunningAppInfoParcelable createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        public RunningAppInfoParcelable[] newArray(int size) {
            return createArray(size);
        }

        public RunningAppInfoParcelable readFromParcel(Parcel in) {
            return new RunningAppInfoParcelable(in);
        }

        public RunningAppInfoParcelable[] createArray(int size) {
            return new RunningAppInfoParcelable[size];
        }
    };
	
	/**
	 * Leaves pids null, so setPids must be called before writeToParcel, which calls
	 * pids.getSize().
	 */
	public RunningAppInfoParcelable() {
		
	}
	
	public RunningAppInfoParcelable(Parcel in) {
		packageName = in.readString();
		label = in.readString();
		// Booleans travel as the ints 1 or 0; any positive value reads back as true.
		killable = in.readInt() > 0;
		locked = in.readInt() > 0;
		whitelisted = in.readInt() > 0;
		memory = in.readLong();
		// The explicit count written before the array sizes the buffer, and readIntArray needs
		// that length to match the one stored by writeIntArray.
		int[] intArray = new int[in.readInt()];
		in.readIntArray(intArray);
		pids = new IntList(intArray);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(label);
		dest.writeInt(killable ? 1: 0);
		dest.writeInt(locked ? 1 : 0);
		dest.writeInt(whitelisted ? 1 : 0);
		dest.writeLong(memory);
		dest.writeInt(pids.getSize());
		dest.writeIntArray(pids.toArray());
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public boolean isKillable() {
		return killable;
	}

	public void setKillable(boolean killable) {
		this.killable = killable;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isWhitelisted() {
		return whitelisted;
	}

	public void setWhitelisted(boolean whitelisted) {
		this.whitelisted = whitelisted;
	}

	public long getMemory() {
		return memory;
	}

	public void setMemory(long memory) {
		this.memory = memory;
	}

	public IntList getPids() {
		return pids;
	}

	public void setPids(IntList pids) {
		this.pids = pids;
	}
}
