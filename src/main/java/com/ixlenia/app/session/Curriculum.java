/*
 * Serializable record of one Curriculum row: kla, level and subject ids, each with title and
 * etitle.
 */
package com.ixlenia.app.session;

import java.io.Serializable;

public class Curriculum implements Serializable{
	public int cid;
	public int kla_id;
	public String kla_title;
	public String kla_etitle;
	public int level_id;
	public String level_title;
	public String level_etitle;
	public int subject_id;
	public String subject_title;
	public String subject_etitle;
}
