/*
 * Holds the outcome of refreshing one record, keyed by id: a success flag that starts true, an
 * error message, and the field changes found. Results for sub-parts are merged into one through
 * add.
 */
package kd.swc.hcdm.business.domain.canddecapprbill.refresh.entity;

import java.util.List;

import kd.bos.orm.util.CollectionUtils;

public class RefreshResult {

	private Long id;
	/**
	 * 是否处理成功
	 */
	private boolean isSuccess = true;
	/**
	 * 错误描述
	 */
	private String errorMsg;
	/**
	 * 变更信息
	 */
	private List<FieldChangeInfo> changeInfos;

	public RefreshResult(Long id) {
		this.id = id;
	}

	public RefreshResult(Long id, boolean isSuccess, String errorMsg) {
		this.id = id;
		this.isSuccess = isSuccess;
		this.errorMsg = errorMsg;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean success) {
		isSuccess = success;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * True only when the refresh succeeded and at least one change was recorded. A failed result
	 * that still holds changes reports false.
	 */
	public boolean isChange() {
		return isSuccess && !CollectionUtils.isEmpty(changeInfos);
	}

	public List<FieldChangeInfo> getChangeInfos() {
		return changeInfos;
	}

	public void setChangeInfos(List<FieldChangeInfo> changeInfos) {
		this.changeInfos = changeInfos;
	}

	public void addChangeInfos(List<FieldChangeInfo> changeInfos) {
		if (CollectionUtils.isEmpty(changeInfos)) {
			return;
		}
		// When nothing is held yet, the caller's list is adopted by reference, not copied. Later
		// merges call addAll on that list, so it must be mutable.
		if (CollectionUtils.isEmpty(this.changeInfos)) {
			this.changeInfos = changeInfos;
		} else {
			this.changeInfos.addAll(changeInfos);
		}
	}

	public void add(RefreshResult result) {
		if (result == null) {
			return;
		}
		boolean success = result.isSuccess();
		if (success) {
			addChangeInfos(result.getChangeInfos());
		} else {
			// One failed child makes the whole result failed, and add never sets it back to true.
			// Messages are joined with no separator, so "A" then "B" gives "AB".
			this.isSuccess = success;
			setErrorMsg(this.errorMsg == null ? result.errorMsg : this.errorMsg + result.errorMsg);
		}
	}

	/**
	 * Joins field names with '、', so names a, b, c give "a、b、c". An empty or null list gives an
	 * empty string.
	 */
	public String getChangedMsg() {
		List<FieldChangeInfo> changeInfos = getChangeInfos();
		if (CollectionUtils.isEmpty(changeInfos)) {
			return "";
		}
		StringBuilder msgBuilder = new StringBuilder();
		char split = '、';
		for (int i = 0; i < changeInfos.size(); i++) {
			FieldChangeInfo changeInfo = changeInfos.get(i);
			msgBuilder = msgBuilder.append(changeInfo.getFieldName());
			if (i != changeInfos.size() - 1) {
				msgBuilder = msgBuilder.append(split);
			}
		}
		return msgBuilder.toString();
	}

	@Override
	public String toString() {
		return "RefreshResult{" +
				"id=" + id +
				", isSuccess=" + isSuccess +
				", errorMsg='" + errorMsg + '\'' +
				", changeInfos=" + changeInfos +
				'}';
	}

}
