/*
 * Response wrapping the shared code and message with application records.
 */
package com.normero.wordstonehd.app.model;

import java.util.List;

public class ApplyRecordResult extends BaseModel {

	public List<ApplyRecord> recordList;
}
