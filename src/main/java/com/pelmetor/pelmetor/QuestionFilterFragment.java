/*
 * Shows a four-level question filter (grade, subject, chapter, knowledge point) as an expandable
 * list and opens the answer list with the chosen ids. The catalog tree is read from a cached JSON
 * file, or fetched from the server with request tag 69 when the cache yields nothing; onAfter
 * saves that reply to the file and rebuilds the list. Each child click goes through updateOptions,
 * which records the position in the CatalogModel, stores it in preferences, refills the next level
 * and moves expansion down one group. onResume replays the saved positions in the order grade,
 * subject, chapter, so a reopened filter lands where the user left it.
 */
package com.pelmetor.pelmetor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import cn.trinea.android.common.util.JSONUtils;
import cn.trinea.android.common.util.ToastUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelmetor.adapter.CatalogListAdapter;
import com.pelmetor.base.GlobalVariable;
import com.pelmetor.base.PelmeTorApi;
import com.pelmetor.base.view.BaseFragment;
import com.pelmetor.controller.QuestionFilterController;
import com.pelmetor.dispatch.PelmetorHandler;
import com.pelmetor.manager.INetWorkListener;
import com.pelmetor.manager.IntentManager;
import com.pelmetor.model.CatalogModel;
import com.pelmetor.model.FilterChapterGson;
import com.pelmetor.model.FilterInfoGson;
import com.pelmetor.model.FilterKnowledge;
import com.pelmetor.model.FilterSubjectGson;
import com.pelmetor.util.PelmeTorFileUtil;
import com.pelmetor.util.PelmeTorSpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class QuestionFilterFragment extends BaseFragment implements AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener, INetWorkListener {

	public static final String TAG = QuestionFilterFragment.class.getSimpleName();

	/**
	 * Cache of the last successful catalog reply, kept whole so readJsonFromlocalFile can pull its
	 * "data" array the same way the network path does.
	 */
	public final static String filterJsonFileName = PelmeTorFileUtil.getDBFile().getAbsolutePath() + File.separator+"filter_json.json";

	private View mView;
	private ExpandableListView mExpandListView;
	private CatalogListAdapter mExpandListAdapter;
	private CatalogModel mCatalogModel;
	/**连接服务端的控制器*/
	private QuestionFilterController mController;

	/**
	 * Catalog tree as parsed from the "data" array, one entry per school stage, indexed by
	 * selectedGroupId. Null until a cache read or a server reply succeeds, and reset to null in
	 * onDestroyView.
	 */
	private List<FilterInfoGson> objs = null;

	/**
	 * Indices into objs and its nested lists; the subject and chapter indices are list positions
	 * minus one, because position 0 of each level is the "全部" entry.
	 */
	private int selectedGroupId = 0;
	private int selectedSubjectId = 0;
	private int selectedChapterId = 0;

	/**
	 * Ids sent to the answer list: groupGradeId is the grade position plus one, the others are ids
	 * taken from the catalog data or the model.
	 */
	private int groupGradeId = 0;
	private int groupSubjectId = 0;
	private int groupChapterId = 0;
	private int groupPointId = 0;

	/**
	 * Rebuilds every level of the model from the current selection indices, each level starting
	 * with a "全部" entry of id 0 followed by the catalog items. A level is cleared and refilled
	 * only when its source list is non-empty, so an empty level keeps its old entries. When no
	 * catalog is available it sends the tag 69 request and shows whatever the model already holds.
	 */
	private void updateCatalogModel() {
		if (mCatalogModel == null) {
			mCatalogModel = new CatalogModel();
		}

		readJsonFromlocalFile(filterJsonFileName);
		if (objs != null && objs.size() > 0) {
			List<FilterSubjectGson> subjectGsons = objs.get(selectedGroupId).getSubject();
			if (subjectGsons != null && subjectGsons.size() > 0) {
				if (mCatalogModel != null && mCatalogModel.getSubjectsCount() > 0) {
					mCatalogModel.cleanSubjects();
				}
				mCatalogModel.pushSubject(0, "全部");
				for (FilterSubjectGson filterSubjectGson : subjectGsons) {
					mCatalogModel.pushSubject(filterSubjectGson.getSubjectId(), filterSubjectGson.getSubjectName());
				}
			}

			List<FilterChapterGson> chapteGsons = subjectGsons != null && subjectGsons.size() > 0 ? subjectGsons.get(selectedSubjectId).getChapters() : null;
			if (chapteGsons != null && chapteGsons.size() > 0) {
				if (mCatalogModel != null && mCatalogModel.getChapterCount() > 0) {
					mCatalogModel.cleanChapters();
				}
				mCatalogModel.pushChapter(0, "全部");
				for (FilterChapterGson filterChapterGson : chapteGsons) {
					mCatalogModel.pushChapter(filterChapterGson.getChapterId(), filterChapterGson.getChapterName());
				}
			}

			List<FilterKnowledge> knowledges = chapteGsons != null && chapteGsons.size() > 0 ? chapteGsons.get(selectedChapterId).getPoints() : null;
			if (knowledges != null && knowledges.size() > 0) {
				if (mCatalogModel != null && mCatalogModel.getKnowledgeNodesCount() > 0) {
					mCatalogModel.cleanKnowledgeNodes();
				}
				mCatalogModel.pushKnowledgeNode(0, "全部");
				for (FilterKnowledge filterKnowledge : knowledges) {
					mCatalogModel.pushKnowledgeNode(filterKnowledge.getKnowledgeId(), filterKnowledge.getName());
				}
			}
		} else {
			// The reply arrives in onAfter, which caches it and calls this method again.
			PelmeTorApi.getCatalog(this, 69);
		}

		// The adapter is attached once; later calls only hand it the updated model.
		if (mExpandListView.getAdapter() == null) {
			mExpandListView.setAdapter(mExpandListAdapter);
		}
		mExpandListAdapter.setCatalogModel(mCatalogModel);
	}

	/**
	 * Refills only the chapter level from the subject at subjectIndex, an index into subjectGsons
	 * rather than a list position.
	 */
	private void updateChapters(List<FilterSubjectGson> subjectGsons, int subjectIndex) {
		if (subjectGsons != null && subjectGsons.size() > 0) {
			List<FilterChapterGson> chapterGsons = subjectGsons.get(subjectIndex).getChapters();
			if (chapterGsons != null && chapterGsons.size() > 0) {
				if (mCatalogModel != null && mCatalogModel.getChapterCount() > 0) {
					mCatalogModel.cleanChapters();
				}
				mCatalogModel.pushChapter(0, "全部");
				for (FilterChapterGson filterChapterGson : chapterGsons) {
					mCatalogModel.pushChapter(filterChapterGson.getChapterId(), filterChapterGson.getChapterName());
				}
				if (mExpandListView.getAdapter() == null) {
					mExpandListView.setAdapter(mExpandListAdapter);
				}
				mExpandListAdapter.setCatalogModel(mCatalogModel);
			}
		}
	}

	/**
	 * Refills only the knowledge-point level from the chapter at chapterIndex; the subject and
	 * chapter levels are left as they are.
	 */
	private void updateKnowledgePoint(List<FilterChapterGson> chapterGsons, int chapterIndex) {
		if (chapterGsons != null && chapterGsons.size() > 0) {
			List<FilterKnowledge> knowledges = chapterGsons.get(chapterIndex).getPoints();
			if (knowledges != null && knowledges.size() > 0) {
				if (mCatalogModel != null && mCatalogModel.getKnowledgeNodesCount() > 0) {
					mCatalogModel.cleanKnowledgeNodes();
				}
				mCatalogModel.pushKnowledgeNode(0, "全部");
				for (FilterKnowledge filterKnowledge : knowledges) {
					mCatalogModel.pushKnowledgeNode(filterKnowledge.getKnowledgeId(), filterKnowledge.getName());
				}
				if (mExpandListView.getAdapter() == null) {
					mExpandListView.setAdapter(mExpandListAdapter);
				}
				mExpandListAdapter.setCatalogModel(mCatalogModel);
			}
		}
	}

	@Override
	protected void goBack() {
		mActivity.finish();
	}

	public void leave() {
		goBack();
	}

	/**
	 * Reads the whole file at path (a file system path, not an asset) into one UTF-8 string sized
	 * by available(). Returns null on any IOException, including a missing file, which callers
	 * treat as no cache.
	 */
	public String loadJSONFromAsset(String path) {
		String json = null;
		FileInputStream fileInputStream;
		try {
			fileInputStream = new FileInputStream(path);
			int size = fileInputStream.available();
			byte[] buffer = new byte[size];
			fileInputStream.read(buffer);
			fileInputStream.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;
	}

	@Override
	public void onAfter(String result, int tag) {
		switch (tag) {
			case 69:
				// Success requires code 0; a missing code reads as -1 and goes to the toast
				// branch, with an empty errmsg if absent.
				int code = JSONUtils.getInt(result, "code", -1);
				String errmsg = JSONUtils.getString(result, "errmsg", "");
				if (code == 0) {
					JSONArray jsonArray = JSONUtils.getJSONArray(result, "data", null);
					if (jsonArray != null) {
						// The full reply, not only the array, is written so the cache file has the
						// same shape as the response.
						saveJson2localFile(filterJsonFileName,result);
						Gson gson = new Gson();
						Type listType = new TypeToken<List<FilterInfoGson>>() {}.getType();
						objs = gson.fromJson(jsonArray.toString(), listType);
						// This re-reads the file just written and then fills the levels.
						updateCatalogModel();
						// onResume replayed the saved grade while objs was still null: replay it now.
						if (mCatalogModel.getSelectedPos(0) != -1) {
							updateOptions(0, mCatalogModel.getSelectedPos(0));
						}
					}
				} else {
					ToastUtils.show(mActivity, errmsg);
				}
				break;

			default:
				Log.e(TAG, "Unknow contacts tag " + tag);
				break;
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int level, int position, long id) {
		updateOptions(level, position);
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_question_filter_view, container, false);
		mExpandListView = (ExpandableListView) mView.findViewById(R.id.filter_01);
		mExpandListAdapter = new CatalogListAdapter(getActivity());
		updateCatalogModel();
		mExpandListView.setOnGroupExpandListener(this);
		mExpandListView.setOnItemClickListener(this);
		mExpandListView.setOnChildClickListener(this);
		// The grade group starts open; onGroupExpand then keeps at most one group open.
		mExpandListView.expandGroup(0, true);
		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		objs = null;
		// Drops any pending tag 69 message so a late reply is not handled after the view is gone.
		PelmetorHandler.getInstance().removeMessage(69);
	}

	@Override
	public void onDisConnect() {
		ToastUtils.show(getActivity(), getResources().getString(R.string.lost_internet_connect));
	}

	@Override
	public void onException() {

	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Collapses every group except the one just expanded, so opening a level closes the
		// previous one.
		int groupCount = mExpandListView.getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			if (groupPosition != i) {// 关闭其他分组
				mExpandListView.collapseGroup(i);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onPause() {
		super.onPause();
		// mController is created at the end of onResume, so this relies on onResume having run
		// first.
		mController.removeMsgInQueue();
	}

	@Override
	public void onPre() {

	}

	@Override
	public void onResume() {
		super.onResume();
		int gradeGroupId = PelmeTorSpUtil.getInstance().getGradeGroupId();

		if (gradeGroupId == -1) {
			// Falls back to the saved grade id minus one when no grade position is stored; -1 from
			// both means nothing is restored. Example: no stored position and grade id 4 give
			// position 3, which maps to the second catalog entry.
			gradeGroupId = PelmeTorSpUtil.getInstance().getGradeId() - 1;
		}

		if (gradeGroupId != -1) {
			updateOptions(0, gradeGroupId);

			int subjectGroupId = PelmeTorSpUtil.getInstance().getSubjectGroupId();
			// Zero is the "全部" entry or nothing saved, and replaying it would launch the answer
			// list, so only positions above 0 are replayed.
			if (subjectGroupId != 0) {
				updateOptions(1, subjectGroupId);

				int chapterGroupId = PelmeTorSpUtil.getInstance().getChapterGroupId();
				if (chapterGroupId != 0) {
					updateOptions(2, chapterGroupId);
				}
			}
		}

		mController = new QuestionFilterController(mCatalogModel, this);
	}

	/**
	 * Applies one click at level and position. The model records the selection first, even without
	 * catalog data, so onAfter can replay the grade later. Level 0 refills subjects; levels 1 and
	 * 2 refill the next level for a real item, or on "全部" open the answer list filtered by the
	 * levels above and close this screen; level 3 always opens the list with all four ids.
	 */
	private void updateOptions(int level, int position) {
		mCatalogModel.updateGroupStateWithPos(level, position);
		Bundle bundle;

		if (objs == null || objs.size() <= 0) {
			return;
		}

		switch (level) {
			case 0:
				// Grade positions 0 to 2 use the first catalog entry, 3 and up the second.
				// Example: position 4 gives selectedGroupId 1 and groupGradeId 5.
				if (position > 2) {
					selectedGroupId = 1;
				} else {
					selectedGroupId = 0;
				}
				// Another school stage has another subject list: its saved subject position is dropped.
				if ((position > 2) != (PelmeTorSpUtil.getInstance().getGradeGroupId() > 2)) {
					PelmeTorSpUtil.getInstance().setSubjectGroupId(0);
				}
				// Stored only after the comparison above, which needs the previously stored
				// position.
				PelmeTorSpUtil.getInstance().setGradeGroupId(position);
				groupGradeId = position + 1;
				updateSubjects(selectedGroupId);
				mExpandListView.collapseGroup(level);
				mExpandListView.expandGroup(level + 1, true);
				break;
			case 1:
				if (position > 0) {
					selectedSubjectId = position - 1;
					List<FilterSubjectGson> filterSubjectGsons = objs.get(selectedGroupId).getSubject();
					// The subject id comes from the catalog data, not from the model.
					groupSubjectId = filterSubjectGsons.get(selectedSubjectId).getSubjectId();
					// Another subject has another chapter list: its saved chapter position is dropped.
					if (position != PelmeTorSpUtil.getInstance().getSubjectGroupId()) {
						PelmeTorSpUtil.getInstance().setChapterGroupId(0);
					}
					PelmeTorSpUtil.getInstance().setSubjectGroupId(position);
					updateChapters(filterSubjectGsons, selectedSubjectId);
					mExpandListView.collapseGroup(level);
					mExpandListView.expandGroup(level + 1, true);
				} else {
					// "全部" at the subject level: the query is filtered by grade only.
					bundle = new Bundle();
					bundle.putBoolean("filterFlag", true);
					bundle.putBoolean("refresh", true);
					bundle.putBoolean("isQuery", true);
					bundle.putInt("grade", groupGradeId);
					IntentManager.goToAnswersListActivity(mActivity, bundle);
					// Closes an already open answer list screen so the new one takes its place.
					if (GlobalVariable.oneQueMoreAnswActivity != null) {
						GlobalVariable.oneQueMoreAnswActivity.finish();
					}
					leave();
				}
				break;
			case 2:
				if (position > 0) {
					selectedChapterId = position - 1;
					List<FilterChapterGson> filterChapterGsons = objs.get(selectedGroupId).getSubject().get(selectedSubjectId).getChapters();
					// Only the chapter position is saved; the knowledge-point level is never
					// restored.
					PelmeTorSpUtil.getInstance().setChapterGroupId(position);
					updateKnowledgePoint(filterChapterGsons, selectedChapterId);
					// Read after updateKnowledgePoint, which leaves the chapter level of the model
					// untouched, so position still addresses the clicked chapter.
					groupChapterId = mCatalogModel.getDetailObjectIdWithPos(level, position);
					mExpandListView.collapseGroup(level);
					mExpandListView.expandGroup(level + 1, true);
				} else {
					bundle = new Bundle();
					bundle.putBoolean("filterFlag", true);
					bundle.putBoolean("refresh", true);
					bundle.putBoolean("isQuery", true);
					bundle.putInt("grade", groupGradeId);
					bundle.putInt("subject", groupSubjectId);
					IntentManager.goToAnswersListActivity(mActivity, bundle);
					if (GlobalVariable.oneQueMoreAnswActivity != null) {
						GlobalVariable.oneQueMoreAnswActivity.finish();
					}
					leave();
				}
				break;
			case 3:
				groupPointId = mCatalogModel.getDetailObjectIdWithPos(level, position);
				bundle = new Bundle();
				bundle.putBoolean("filterFlag", true);
				bundle.putBoolean("refresh", true);
				bundle.putBoolean("isQuery", true);
				bundle.putInt("grade", groupGradeId);
				bundle.putInt("subject", groupSubjectId);
				bundle.putInt("chapter", groupChapterId);
				bundle.putInt("knowledge", groupPointId);
				IntentManager.goToAnswersListActivity(mActivity, bundle);
				if (GlobalVariable.oneQueMoreAnswActivity != null) {
					GlobalVariable.oneQueMoreAnswActivity.finish();
				}
				leave();
				break;

			default:
				break;
		}
	}

	/**
	 * Refills the subject level from catalog entry gradeIndex; objs must be non-null, which
	 * updateOptions checks before calling.
	 */
	private void updateSubjects(int gradeIndex) {
		FilterInfoGson filterinfoGson = objs.get(gradeIndex);
		if (filterinfoGson != null) {
			List<FilterSubjectGson> subjectgsons = filterinfoGson.getSubject();
			if (subjectgsons != null && subjectgsons.size() > 0) {
				if (mCatalogModel != null && mCatalogModel.getSubjectsCount() > 0) {
					mCatalogModel.cleanSubjects();
				}
				mCatalogModel.pushSubject(0, "全部");
				for (FilterSubjectGson filterSubjectGson : subjectgsons) {
					mCatalogModel.pushSubject(filterSubjectGson.getSubjectId(), filterSubjectGson.getSubjectName());
				}

				if (mExpandListView.getAdapter() == null) {
					mExpandListView.setAdapter(mExpandListAdapter);
				}
				mExpandListAdapter.setCatalogModel(mCatalogModel);
			}
		}
	}

	/**
	 * Replaces objs only when the file yields a "data" array; otherwise objs keeps its current
	 * value.
	 */
	public void readJsonFromlocalFile(String path) {
		String fileJsonString = loadJSONFromAsset(path);
		JSONArray jsonArray = JSONUtils.getJSONArray(fileJsonString, "data", null);

		if (jsonArray != null) {
			Gson gson = new Gson();
			Type listType = new TypeToken<List<FilterInfoGson>>() {}.getType();
			objs = gson.fromJson(jsonArray.toString(), listType);
		}
	}

	/**
	 * Creates the file when absent and overwrites it with strJson; failures are only printed,
	 * leaving no cache or the previous one.
	 */
	public void saveJson2localFile(String path,String strJson){
		if(path ==null || path.isEmpty()){
			return ;
		}
		File  file = new File(path);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		FileOutputStream fileWriter;
		try {
			fileWriter = new FileOutputStream(file);
			fileWriter.write(strJson.getBytes());
			fileWriter.flush();
			fileWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
