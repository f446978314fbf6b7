/*
 * Base record keyed by package name. A read call sets the name from the first process or service
 * of that package. The ingest calls, which do nothing here, let subclasses merge later ones into
 * the same record.
 */
package com.welnetra.master.boostbox.process;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;

import com.welnetra.base.Asserts;

/**
 * 记录进程所在应用的包名
 */
public class ProcessRecord {
	protected String packageName;

	public ProcessRecord readAppProcess(RunningAppProcessInfo process) {
		// Each record may be read only once; a second read call fails this check.
		Asserts.checkState(packageName == null);
		packageName = process.pkgList[0];
		return this;
	}

	public ProcessRecord readService(RunningServiceInfo service) {
		Asserts.checkState(packageName == null);
		packageName = service.service.getPackageName();
		return this;
	}

	/** 把找到的同一个包名的进程映射到当前记录上 */
	public ProcessRecord ingestAppProcess(RunningAppProcessInfo process) { return this; }

	/** 把找到的同一个包名的服务映射到当前记录上 */
	public ProcessRecord ingestService(RunningServiceInfo service) { return this; }

	public String getPackageName() {
		return packageName;
	}
}
