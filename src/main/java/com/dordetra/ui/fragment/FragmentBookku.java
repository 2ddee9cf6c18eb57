/*
 * Builds the book-store screen: it requests store data through DataServiceNew, flattens the reply
 * into one list of Book rows and shows that list in a four-column grid. Replies come back to
 * UIHandler as DATA_OK with a BookstoreVOModel, or as DATA_ERROR. A LoadingPage over fr_content
 * shows progress and errors and repeats the request on reload. setData refills mList, the list the
 * adapter was built on, in place and then notifies the adapter. A tap on a row either opens the
 * book through BookHelper or opens ActivityBookSort for the row's section.
 */
package com.dordetra.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordetra.QuApplication;
import com.dordetra.R;
import com.dordetra.bean.Book;
import com.dordetra.bean.BookstoreVO;
import com.dordetra.bean.BookstoreVOModel;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.http.DataServiceNew;
import com.dordetra.ui.activity.ActivityBookSort;
import com.dordetra.ui.adapter.BookStackAdapter;
import com.dordetra.util.BookHelper;
import com.dordetra.util.SectionedSpanSizeLookup;
import com.dordetra.widget.LoadingPage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FragmentBookku extends BaseFragment2 implements BookStackAdapter.OnClick {
	
	/**
	 * Message codes handed to DataServiceNew and matched in UIHandler; the two must differ.
	 */
	static final int DATA_OK = 1;
	
	static final int DATA_ERROR = 2;
	
	@Bind(R.id.recyclerView)
	RecyclerView recyclerView;
	
	@Bind(R.id.fr_content)
	FrameLayout fr_content;
	
	private LoadingPage loadingPage;
	
	/**
	 * The adapter is built on this same object, so setData must clear and refill it rather than
	 * replace it.
	 */
	private ArrayList<Book> mList = new ArrayList<>();
	
	private BookStackAdapter mBookStackAdapter;
	
	private BookDaoHelper mBookDaoHelper;
	
	/**
	 * The no-argument Handler constructor ties it to the looper of the thread that constructs the
	 * fragment.
	 */
	UIHandler uiHandler = new UIHandler();
	
	@Override
	protected View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_fragment_base, container, false);
		view.setBackgroundResource(R.drawable.gray_gradient_bg);
		ButterKnife.bind(this, view);
		return view;
	}
	
	@Override
	protected void initData() {
		mBookDaoHelper = BookDaoHelper.getInstance(getActivity());
		loadData(false);
	}
	
	@Override
	protected void initListener() {
		mBookStackAdapter = new BookStackAdapter(mList);
		mBookStackAdapter.setOnClickListener(this);
		
		// Four spans per row; SectionedSpanSizeLookup is given the adapter and the layout manager
		// to decide how many spans each position takes.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
		SectionedSpanSizeLookup spanSizeLookup = new SectionedSpanSizeLookup(mBookStackAdapter, gridLayoutManager);
		gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
		
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setAdapter(mBookStackAdapter);
	}
	
	@Override
	public void onClickItem(View view, Book book, int type) {
		Intent intent = new Intent(getActivity(), ActivityBookSort.class);
		// type is the row type the adapter reports. The three more rows open ActivityBookSort with
		// isNewBook, a title and, for the two language sections, type_book_sort, while other types
		// do nothing.
		switch (type) {
			case BookStackAdapter.TYPE_ITEM_BOOK:
				BookHelper.goToCoverOrRead(getActivity(), getActivity(), book);
				break;
			case BookStackAdapter.TYPE_ITEM_MORE_1:
				intent.putExtra("isNewBook", true);
				intent.putExtra("title", getString(R.string.text_new_book));
				startActivity(intent);
				break;
			case BookStackAdapter.TYPE_ITEM_MORE_2:
				intent.putExtra("isNewBook", false);
				intent.putExtra("type_book_sort", ActivityBookSort.TYPE_CHINESE_BOOK);
				intent.putExtra("title", getString(R.string.text_chinese_book));
				startActivity(intent);
				break;
			case BookStackAdapter.TYPE_ITEM_MORE_3:
				intent.putExtra("isNewBook", false);
				intent.putExtra("type_book_sort", ActivityBookSort.TYPE_NOCHINESE_BOOK);
				intent.putExtra("title", getString(R.string.text_nonchinese_book));
				startActivity(intent);
				break;
		}
	}
	
	/**
	 * Ends any current loading page with onSuccess before covering fr_content with a new one, then
	 * sends the request; the reload action repeats the same request to the same handler.
	 */
	public void loadData(boolean isloading) {
		if (loadingPage != null) {
			loadingPage.onSuccess();
		}
		loadingPage = new LoadingPage(getActivity(), fr_content);
		DataServiceNew.getBookStore(uiHandler,DATA_OK,DATA_ERROR);
		if (loadingPage != null) {
			loadingPage.setReloadAction(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					DataServiceNew.getBookStore(uiHandler,DATA_OK,DATA_ERROR);
					return null;
				}
			});
		}
	}
	
	/**
	 * A DATA_OK object that is neither null nor a BookstoreVOModel throws ClassCastException here.
	 */
	private void handleOK(Object objects) {
		setData((BookstoreVOModel) objects);
	}
	
	private void setData(BookstoreVOModel objects) {
		// A null, failed or model-less reply changes nothing, not even the loading page.
		if (objects != null && objects.success && objects.model != null) {
			mList.clear();
			Book book_header = new Book();
			book_header.item_type = BookStackAdapter.TYPE_ITEM_HEADER; // 只有标识
			mList.add(book_header);
			BookstoreVO bookstoreVO = objects.model;
			if (bookstoreVO != null) {
				if(bookstoreVO.bannerList != null && !bookstoreVO.bannerList.isEmpty()) {
					QuApplication.getQuApplication().setBannerList(bookstoreVO.bannerList);
				}
				// Each non-empty section adds a marker row, its books and a more row, so three
				// books give five rows; a null or empty list adds none.
				if (bookstoreVO.qingqingList != null && !bookstoreVO.qingqingList.isEmpty()) {
					Book book_type = new Book();
					book_type.item_type = 1;
					mList.add(book_type);
					List<Book> qingqingList = getTypeBookIndex(bookstoreVO.qingqingList, BookStackAdapter.TYPE_ITEM_QINGQING);
					mList.addAll(qingqingList);
					mList.add(getTypeBookIndex(BookStackAdapter.TYPE_ITEM_MORE_1));
				}
				if (bookstoreVO.chineseList != null && !bookstoreVO.chineseList.isEmpty()) {
					Book book_type = new Book();
					book_type.item_type = 2;
					mList.add(book_type);
					List<Book> chineseList = getTypeBookIndex(bookstoreVO.chineseList, BookStackAdapter.TYPE_ITEM_ZHONGWEN);
					mList.addAll(chineseList);
					mList.add(getTypeBookIndex(BookStackAdapter.TYPE_ITEM_MORE_2));
				}
				if (bookstoreVO.nonchineseList != null && !bookstoreVO.nonchineseList.isEmpty()) {
					Book book_type = new Book();
					book_type.item_type = 3;
					mList.add(book_type);
					List<Book> nonchineseList = getTypeBookIndex(bookstoreVO.nonchineseList, BookStackAdapter.TYPE_ITEM_WAIWEN);
					mList.addAll(nonchineseList);
					mList.add(getTypeBookIndex(BookStackAdapter.TYPE_ITEM_MORE_3));
				}
			}
			if(mBookStackAdapter != null) {
				mBookStackAdapter.notifyDataSetChanged();
			}
			if (loadingPage != null) {
				loadingPage.onSuccess();
			}
		}
	}
	
	/**
	 * 标记选中索引为 7 8 9 - 青睐图书 中文图书 非中文图书
	 */
	private List<Book> getTypeBookIndex(List<Book> list, int index) {
		// Tags the reply's own Book objects in place and returns the same list.
		for (Book book : list) {
			book.book_ku_item = index;
		}
		return list;
	}
	
	/**
	 * 获取的Book的第四或五或六项 - 最新好书 中文图书 非中文图书
	 * @param index - 选择不同的type以作区分
	 */
	private Book getTypeBookIndex(int index) {
		Book book = new Book();
		book.item_type = index;
		return book;
	}
	
	/**
	 * mList keeps its rows; only the loading page switches to its error state, whose reload action
	 * retries.
	 */
	private void handleError() {
		if (loadingPage != null) {
			loadingPage.onError();
		}
	}
	
	/**
	 * Codes other than DATA_OK and DATA_ERROR are ignored.
	 */
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DATA_OK:
					handleOK(msg.obj);
					break;
				case DATA_ERROR:
					handleError();
					break;
			}
		}
	}
}
