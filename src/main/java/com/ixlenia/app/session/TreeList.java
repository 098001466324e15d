/*
 * Builds a three-level tree (kla, subject, level) from DataManager curriculum lists and serves
 * localized title lists for cascading pickers, where position 0 is a placeholder. Positions passed
 * back select nodes. getSubjectList stores the chosen kla and its subjects, getLevelList reads
 * those subjects and stores the chosen subject's levels, and setLevel reads those levels, so
 * callers must go in that order. getKla, getSubject and getLevel return the current selections, or
 * null after a placeholder pick.
 */
package com.ixlenia.app.session;

import com.ixlenia.app.Global;
import com.ixlenia.app.R;
import com.ixlenia.app.include.Language;

import java.util.ArrayList;

public class TreeList {
	
	/**
	 * Inner, non-static class, so each Tree keeps a reference to the TreeList that made it.
	 */
	public class Tree{
		
		public int id;
		public String title;
		public String etitle;
		
		public Tree(int id, String title, String etitle){
			this.id = id;
			this.title = title;
			this.etitle = etitle;
		}
		
	}
		
	/**
	 * Each element is a two-item list: the kla Tree, then a list of subject nodes, each holding a
	 * subject Tree and an ArrayList of level Trees.
	 */
	ArrayList<Object> klaList = new ArrayList<Object>();	
	Tree klaSel;
	ArrayList<Object> subjectListSel;
	Tree subjectSel;
	ArrayList<Tree> levelListSel;
	Tree levelSel;
	
	/**
	 * Calls DataManager once for the klas, once per kla for subjects and once per kla-subject pair
	 * for levels.
	 */
	public TreeList(){
		ArrayList<Curriculum> ca_kla = DataManager.getCurriculumKlaList();
		for(int i=0; i<ca_kla.size(); i++){
			
			Curriculum kla = ca_kla.get(i);
			
			Tree kla_tree = new Tree(kla.kla_id, kla.kla_title, kla.kla_etitle);
			
			ArrayList<Object> subjectList = new ArrayList<Object>();
			
			ArrayList<Curriculum> ca_subject = DataManager.getCurriculumSubjectList(kla.kla_id);
			
			for(int j=0; j<ca_subject.size(); j++){
				
				Curriculum subject = ca_subject.get(j);
				
				ArrayList<Object> subject_node = new ArrayList<Object>();
				
				Tree subject_tree = new Tree(subject.subject_id, subject.subject_title, subject.subject_etitle);
				
				ArrayList<Tree> levelList = new ArrayList<Tree>();
				
				ArrayList<Curriculum> ca_level = DataManager.getCurriculumLevelList(kla.kla_id, subject.subject_id);
				
				for(int k=0; k<ca_level.size(); k++){
					
					Curriculum level = ca_level.get(k);
					
					Tree level_tree = new Tree(level.level_id, level.level_title, level.level_etitle);
					
					levelList.add(level_tree);
				}
				
				subject_node.add(subject_tree);
				subject_node.add(levelList);
				
				subjectList.add(subject_node);
			}
			
			ArrayList<Object> kla_node = new ArrayList<Object>();
			
			kla_node.add(kla_tree);
			kla_node.add(subjectList);			
			
			klaList.add(kla_node);
			
		}
	}
	
	/**
	 * Language choice: LANG_ZHT uses title, LANG_ZHS uses title through big5ToGb, and any other
	 * language uses etitle.
	 */
	public ArrayList<String> getKLAList(){
		ArrayList<String> list = new ArrayList<String>();
		list.add(Language.getString(R.string.search_kla_placehoder));
		for(int i=0; i<klaList.size(); i++){
			ArrayList<Object> kla_node = (ArrayList<Object>) klaList.get(i);
			Tree kla = (Tree) kla_node.get(0);
			if(Language.getLang() == Global.LANG_ZHT)
				list.add(kla.title);
			else if(Language.getLang() == Global.LANG_ZHS)
            	list.add(Language.big5ToGb(kla.title));
			else
				list.add(kla.etitle);
		}
		return list;
	}
	
	/**
	 * kla_n is a picker position: 3 reads klaList index 2, and 0 clears the kla selection and its
	 * subject list.
	 */
	public ArrayList<String> getSubjectList(int kla_n){		
		ArrayList<String> list = new ArrayList<String>();
		list.add(Language.getString(R.string.search_subject_placehoder));
		if(kla_n>0){
			ArrayList<Object> kla_node = (ArrayList<Object>) klaList.get(kla_n-1);
			klaSel = (Tree) kla_node.get(0);
			subjectListSel = (ArrayList<Object>)kla_node.get(1);
			for(int i=0; i<subjectListSel.size(); i++){
				ArrayList<Object> subject_node = (ArrayList<Object>) subjectListSel.get(i);
				Tree subject = (Tree) subject_node.get(0);		
				if(Language.getLang() == Global.LANG_ZHT)
					list.add(subject.title);
				else if(Language.getLang() == Global.LANG_ZHS)
	            	list.add(Language.big5ToGb(subject.title));
				else
					list.add(subject.etitle);		
			}
		}else{
			klaSel = null;
			subjectListSel = null;
		}
		return list;
	}
	
	/**
	 * Needs an earlier getSubjectList call with a positive position, because subjectListSel is
	 * read here; subject_n 1 reads index 0.
	 */
	public ArrayList<String> getLevelList(int subject_n){		
		ArrayList<String> list = new ArrayList<String>();
		list.add(Language.getString(R.string.search_level_placehoder));
		if(subject_n>0){
			ArrayList<Object> subject_node = (ArrayList<Object>) subjectListSel.get(subject_n-1);
			subjectSel = (Tree) subject_node.get(0);
			levelListSel = (ArrayList<Tree>)subject_node.get(1);			
			for(int i=0; i<levelListSel.size(); i++){
				Tree level = levelListSel.get(i);	
				if(Language.getLang() == Global.LANG_ZHT)
					list.add(level.title);
				else if(Language.getLang() == Global.LANG_ZHS)
	            	list.add(Language.big5ToGb(level.title));
				else
					list.add(level.etitle);
			}
		}else{
			subjectSel = null;
			levelListSel = null;
		}
		return list;
	}
	
	/**
	 * level_n 0 clears the level; any positive value reads the list from the last getLevelList
	 * call, offset by one.
	 */
	public void setLevel(int level_n){
		if(level_n > 0){
			levelSel = levelListSel.get(level_n-1);
		}else{
			levelSel = null;
		}
	}
	
	public Tree getKla(){
		return klaSel;
	}
	
	public Tree getSubject(){
		return subjectSel;
	}
	
	public Tree getLevel(){
		return levelSel;
	}
	
}
