/*
 * Collects storage and memory figures. refresh sums the total and available bytes of external,
 * data and any separate secondary storage, then loadDeviceSize reads total and available memory
 * from ProcessInfo. Getters return the last stored values, which are 0 until these methods run.
 */
package com.welnetra.master.mainpage;

import android.text.TextUtils;

import com.welnetra.base.util.SizeFormatter;
import com.welnetra.base.util.StorageUtil;
import com.welnetra.master.base.report.ProcessInfo;

public class UsageStats {
	private long junkSize;
	private long junkCount;
	private long totalSize;
	private long availableSize;

	private UsageStats() {
	}

	public void refresh() {
		long externalSize = StorageUtil.getExternalTotalBytes();
		long externalAvailable = StorageUtil.getExternalAvailableBytes();
		long dataSize = StorageUtil.getDataTotalBytes();
		long dataAvailable = StorageUtil.getDataAvailableBytes();
		// Same displayed sizes are taken as one volume, so only the data figures are kept;
		// otherwise both are added, e.g. external 16 GB and data 32 GB give 48 GB.
		if (!SizeFormatter.isSameDisplayedSize(externalSize, dataSize)
				|| !SizeFormatter.isSameDisplayedSize(externalAvailable,
						dataAvailable)) {
			// If different, add(sd + /data)
			dataSize = externalSize + dataSize;
			dataAvailable = externalAvailable + dataAvailable;
		}

		String externalPath = StorageUtil.getExternalStoragePath();
		String secondaryPath = StorageUtil.getSecondaryStoragePath();
		// externalPath must be non-null here, since equals is called on it.
		if (!TextUtils.isEmpty(secondaryPath)
				&& !externalPath.equals(secondaryPath)) {
			// If  different devices . ex: sd card , usb
			long secondaryTotal = StorageUtil.getTotalBytes(secondaryPath);
			long secondaryAvailable = StorageUtil
					.getAvailableBytes(secondaryPath);
			// A secondary volume whose total equals the external total is skipped so it is not
			// counted twice.
			if (secondaryTotal > 0 && secondaryTotal != externalSize) {
				dataSize = secondaryTotal + dataSize;
				dataAvailable = secondaryAvailable + dataAvailable;
			}
		}
		// The combined available bytes go into junkCount and the combined total into junkSize.
		this.junkCount = dataAvailable;
		this.junkSize = dataSize;

		loadDeviceSize();
	}

	public void loadDeviceSize() {
		this.totalSize = ProcessInfo.getTotalMemory();
		this.availableSize = ProcessInfo.getAvailableMemory();
	}

	public long getTotalSize() {
		return this.totalSize;
	}

	public long getAvailableSize() {
		return this.availableSize;
	}

	public long getJunkSize() {
		return this.junkSize;
	}

	public long getJunkCount() {
		return this.junkCount;
	}
}
