/*
 * Reads the serving cell from TelephonyManager and returns it as a one-element list of CellIDInfo,
 * or an empty list.
 */
package com.cyraria.andriod.location;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.cyraria.andriod.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 基站信息管理：读取当前服务基站
 */
public class CellInfoManager {

	private TelephonyManager manager;

	public CellInfoManager(Context c) {
		manager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
	}

	// 当前基站列表，取不到时为空列表
	public List<CellIDInfo> getCellInfo() {
		List<CellIDInfo> list = new ArrayList<CellIDInfo>();
		try {
			CellLocation location = manager.getCellLocation();
			// Only GSM locations are handled; any other type yields an empty list.
			if (location instanceof GsmCellLocation) {
				GsmCellLocation gsm = (GsmCellLocation) location;
				CellIDInfo info = new CellIDInfo();
				String operator = SystemUtil.isStrNull(manager.getNetworkOperator());
				// The operator string splits into country and network codes, so 46000 gives 460
				// and 00; shorter strings leave both codes unset.
				if (operator.length() >= 5) {
					info.mobileCountryCode = operator.substring(0, 3);
					info.mobileNetworkCode = operator.substring(3);
				}
				info.cellId = gsm.getCid();
				info.locationAreaCode = gsm.getLac();
				info.radioType = "gsm";
				list.add(info);
			}
		} catch (Exception e) {
			// Any failure is logged; the entry is added only after all fields are read, so the
			// list comes back empty.
			SystemUtil.Log(e);
		}
		return list;
	}
}
