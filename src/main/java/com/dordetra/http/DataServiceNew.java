/*
 * Fetches novel-store data from the server with Volley and hands each parsed result back to the
 * caller, either as a Handler message or through a DataServiceCallBack. Every public method builds
 * a URL with DataUtil.buildUrl2, then passes it to one of the publicCode overloads together with
 * an anonymous Parser. On the network thread's response, publicCode runs that Parser and routes
 * the result, or any failure, to the caller. Several parsers also write to the local database
 * (BookChapterDao, BookDaoHelper) before returning, so saving chapters and books is a side effect
 * of parsing. Repeated GET requests to the same URL replace each other in the shared request
 * queue.
 */
package com.dordetra.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.dordetra.DataUtil;
import com.dordetra.QuApplication;
import com.dordetra.bean.Book;
import com.dordetra.bean.BookListMode;
import com.dordetra.bean.BookMode;
import com.dordetra.bean.BookUpdate;
import com.dordetra.bean.BookstoreVOModel;
import com.dordetra.bean.Chapter;
import com.dordetra.bean.ChapterListModel;
import com.dordetra.bean.RecommendVOModel;
import com.dordetra.db.BookChapterDao;
import com.dordetra.db.BookDaoHelper;
import com.dordetra.service.DownloadService;
import com.dordetra.util.QGLog;

import java.util.ArrayList;
import java.util.Map;

public class DataServiceNew
{
	static String TAG = "DataServiceNew";

	/**
	 * Handler variant with the defaults from RetryPolicy: a 10000 ms timeout, no retries, and the
	 * gzip Accept-Encoding header.
	 */
	private static void publicCode(String url, Map<String, String> map, final Handler handler,final int responseSign, final int errorSign,final Parser parser)
	{
		publicCode(url, map, handler, responseSign, errorSign, parser, RetryPolicy.DEFAULT_TIMEOUT_MS, RetryPolicy.DEFAULT_MAX_RETRIES, true);
	}
	
	private static void publicCode(String url, Map<String, String> map, final Handler handler,final int responseSign, final int errorSign,final Parser parser,int timeOut,int times,boolean isEZip)
	{
		RequestQueue requestQueue = RequestManager.getRequestQueue();
		// On success the parsed object goes out as a message with what set to responseSign. If the
		// parser throws, the exception goes out instead with what set to errorSign, so the caller
		// always gets exactly one message per response.
		Response.Listener<String> listener = new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				try
				{
					Message msg = handler.obtainMessage();
					msg.what = responseSign;
					msg.obj = parser.parserMethod(response);
					handler.sendMessage(msg);
				} catch (Exception e)
				{
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = errorSign;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			}
		};
		// Network and HTTP failures arrive as a VolleyError and are sent with errorSign.
		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Message msg = handler.obtainMessage();
				msg.what = errorSign;
				msg.obj = error;
				handler.sendMessage(msg);
			}
		};
		
		Request<String> request = new RemennovelStringRequest(url ,map, listener, errorListener, timeOut, times, isEZip);

		// A GET (no params) is tagged with its URL, and any queued request with that tag is
		// cancelled before this one is added. The order matters: cancelling after the add would
		// cancel the new request too. POST requests are never deduplicated this way.
		if(map == null && url != null)
		{
			request.setTag(url);
			requestQueue.cancelAll(url);
		}
		
		requestQueue.add(request);
	}
	
	/**
	 * Callback variant of the same flow. onSuccess receives whatever the parser returns, which may
	 * be null. onError receives either the VolleyError or the exception thrown by the parser.
	 */
	protected static void publicCode(String url, Map<String, String> map, final DataServiceCallBack callBack, final Parser parser)
	{
		RequestQueue requestQueue = RequestManager.getRequestQueue();
		Response.Listener<String> listener = new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{
				try
				{
						if(callBack != null)
						{
							callBack.onSuccess(parser.parserMethod(response));
						}
				} catch (Exception e)
				{
					e.printStackTrace();
					callBack.onError(e);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				if(callBack != null)
				{
					callBack.onError(error);
				}
			}
		};
		// Uses the four-argument request constructor, so the timeout and retry count come from the
		// RetryPolicy defaults.
		Request<String> request = new RemennovelStringRequest(url ,map, listener, errorListener);
		
		if(map == null && url != null)
		{
			request.setTag(url);
			requestQueue.cancelAll(url);
		}
		
		requestQueue.add(request);
	}
	
	
	public static void getBookRecommend(final Handler handler ,final int responseSign , final int errorSign)
	{
		String url = DataUtil.buildUrl2(DataUtil.BOOK_RECOMMEND_URL, false);
		publicCode(url, null, handler, responseSign, errorSign, new Parser()
		{
			@Override
			Object parserMethod(String response) throws Exception
			{
				RecommendVOModel model = null;
				// An empty or null body is not parsed; the handler then receives a null model with
				// responseSign rather than an error.
				if(!TextUtils.isEmpty(response))
				{
					model = DataParser.getBookRecommend(response);
				}
				QGLog.i(TAG, "getBookRecommend response:" + response);
				return model;
			}
		});
	}
	
	/**
	 * The book id is appended as a path segment, e.g. id "42" gives BOOK_INFO_URL + "/42", before
	 * buildUrl2 finishes the URL.
	 */
	public static void getBookInfo(final String id_book,final Handler handler ,final int responseSign , final int errorSign)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(DataUtil.BOOK_INFO_URL).append("/" + id_book);
		
		String url = DataUtil.buildUrl2(builder.toString(), false);
		publicCode(url, null, handler, responseSign, errorSign, new Parser()
		{
			@Override
			Object parserMethod(String response) throws Exception
			{
				BookMode model = null;
				if(!TextUtils.isEmpty(response))
				{
					model = DataParser.getBookMode(response);
				}
				QGLog.i(TAG, "getBookInfo response:" + response);
				return model;
			}
		});
	}
	
	public static void getBookStore(final Handler handler ,final int responseSign , final int errorSign)
	{
		String url = DataUtil.buildUrl2(DataUtil.BOOK_STORE_URL, false);
		publicCode(url, null, handler, responseSign, errorSign, new Parser()
		{
			@Override
			Object parserMethod(String response) throws Exception
			{
				BookstoreVOModel model = null;
				if(!TextUtils.isEmpty(response))
				{
					model = DataParser.getBookStore(response);
				}
				
				QGLog.i(TAG, "getBookStore response:" + response);
				return model;
			}
		});
	}
	
	public static void getBookList(final int offset,final int limit,final int type , final Handler handler ,final int responseSign , final int errorSign)
	{
		StringBuilder builder = new StringBuilder();
		// type selects the base path: 0 is all, 1 finished, 2 serialized, 3 and 4 the two language
		// lists. For any other value no base path is added and the URL begins with "/offset/".
		// Example: offset 20, limit 10, type 1 gives BOOK_FINISH_URL + "/offset/20/limit/10".
		if(type == 2) builder.append(DataUtil.BOOK_SERIALIZE_URL);
		else if (type == 1) builder.append(DataUtil.BOOK_FINISH_URL);
		else if (type == 0) builder.append(DataUtil.BOOK_ALL_URL);
		else if (type == 3) builder.append(DataUtil.BOOK_LIST_CHINESE_URL);//华语
		else if (type == 4) builder.append(DataUtil.BOOK_LIST_NONCHINESE_URL);//非华语
		builder.append("/offset/" + offset).append("/limit/").append(limit);
		
		String url = DataUtil.buildUrl2(builder.toString(), false);
		publicCode(url, null, handler, responseSign, errorSign, new Parser()
		{
			@Override
			Object parserMethod(String response) throws Exception
			{
				BookListMode model = null;
				if(!TextUtils.isEmpty(response))
				{
					model = DataParser.getBookListModeAll(response);
				}
				
				QGLog.i(TAG, "getBookList response:" + response);
				return model;
			}
		});
	}
	
	/**
	 * Requests the chapter list only when the local chapter table for this book is empty. When
	 * chapters are already stored, no request is made and the handler receives no message.
	 */
	public static void getChapterList(final Context context , final String id_book ,final int offset, final int limit, final Handler handler ,final int responseSign , final int errorSign)
	{
		final BookChapterDao bookChapterDao = new BookChapterDao(context, id_book);
		ArrayList<Chapter> chapterList = bookChapterDao.queryBookChapter();
		
		if(chapterList == null || chapterList.size() == 0)
		{
			StringBuilder builder = new StringBuilder();
			builder.append(DataUtil.BOOK_CHAPTER_LIST_URL).append("/" + id_book + "/chapters").append("/offset/" + offset).append("/limit/").append(limit);
			
			String url = DataUtil.buildUrl2(builder.toString(), false);
			QGLog.i("getChapterList", "url:" + url);
			publicCode(url, null, handler, responseSign, errorSign, new Parser()
			{
				@Override
				Object parserMethod(String response) throws Exception
				{
					ArrayList<Chapter> chapterList = null;
					Gson gson = new Gson();
					// Gson maps the whole body onto ChapterListModel. The chapter list is stored
					// only when success is true and the list is non-empty; otherwise the handler
					// gets null or the empty list.
					ChapterListModel chapterListModel = gson.fromJson(response, ChapterListModel.class);
					
					if(chapterListModel != null && chapterListModel.success)
					{
						chapterList = chapterListModel.chapterList;
						
						if(chapterList != null && !chapterList.isEmpty())
						{
							bookChapterDao.insertBookChapter(chapterList);
							
							// The last element of the fetched list is taken as the book's latest
							// chapter. Its serial number and id are saved on a fresh Book that
							// carries only id_book and those two fields.
							Chapter lastChapter = chapterList.get(chapterList.size() - 1);
							
							Book book = new Book();
							book.id_book = id_book;
							book.id_last_chapter_serial_number = lastChapter.serial_number;
							book.id_last_chapter = lastChapter.id_chapter;
							
							BookDaoHelper.getInstance(context).updateBook(book);
						}
					}

					return chapterList;
				}
			});
		}
	}
	
	/**
	 * Same URL shape as the type 0 Handler variant, but the result is delivered through the
	 * callback.
	 */
	public static void getBookList(final int offset,final int limit ,final DataServiceCallBack callBack)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(DataUtil.BOOK_ALL_URL).append("/offset/" + offset).append("/limit/").append(limit);
		
		String url = DataUtil.buildUrl2(builder.toString(), false);
		QGLog.i("csurl", url);
		publicCode(url, null, callBack, new Parser()
		{
			@Override
			Object parserMethod(String response) throws Exception
			{
				BookListMode model = null;
				if(!TextUtils.isEmpty(response))
				{
					model = DataParser.getBookListModeAll(response);
				}
				
				QGLog.i(TAG, "getBookList response:" + response);
				return model;
			}
		});
	}
	
	/**
	 * Checks the latest chapter of one book. When book or its id is missing, it returns
	 * without a request and without calling callBack. The caller's Book is changed in place and
	 * saved, and onSuccess receives null.
	 */
	public static void getNovelUpdateNew2(final Context context , final Book book , DataServiceCallBack callBack)
	{
		final String book_id = book == null ? null : book.id_book;
		if(book == null || TextUtils.isEmpty(book_id)) return ;
		String url = DataUtil.buildUrl2(DataUtil.CHAPTER_LATEST_URL, false);
		StringBuilder builder = new StringBuilder();
		builder.append(url).append("&id=").append(book_id);
		publicCode(builder.toString(), null, callBack, new Parser()
		{
			@Override
			Object parserMethod(String response) throws Exception
			{
				ArrayList<BookUpdate> result = DataParser.getNovelUpdateNew(response);
				QGLog.i("getNovelUpdateNew", "checkUpdate response====>" + response);
				
				if(result != null && !result.isEmpty())
				{
					BookUpdate bookUpdate = result.get(0);
					if(bookUpdate != null)
					{
						book.id_last_chapter_serial_number = bookUpdate.serial_number;
						book.update_status = -1;
						QGLog.i("getNovelUpdateNew2", " book_id:" + book.id_book + " book.chapter_count:" + book.id_last_chapter_serial_number);
						BookDaoHelper.getInstance(context).updateBook(book);
					}
				}

				return null;
			}
		});
	}
	
	/**
	 * Checks many books in one request built from their ids. Returns early, without calling
	 * callBack, when no book has a usable id.
	 */
	public static void getNovelUpdateNew(final Context context , ArrayList<Book> books, DataServiceCallBack callBack)
	{
		ArrayList<String> books_id = getUpdateBookId(books);
		if(books_id == null || books_id.isEmpty()) return ;
		String url = DataUtil.buildUrl2(books_id, DataUtil.CHAPTER_LATEST_URL, false);
		
		publicCode(url, null, callBack, new Parser()
		{
			@Override
			Object parserMethod(String response) throws Exception
			{
				ArrayList<BookUpdate> result = DataParser.getNovelUpdateNew(response);
				QGLog.i("getNovelUpdateNew", "checkUpdate response====>" + response);
				
				// Only updates that are actually new are collected here. onSuccess gets an empty
				// list when nothing changed or the response is empty.
				ArrayList<BookUpdate> retList = new ArrayList<BookUpdate>();
				
				QGLog.i("getNovelUpdateNew", "checkUpdate result1====>" + result);
				if(result != null && !result.isEmpty())
				{
					BookDaoHelper bookDaoHelper = BookDaoHelper.getInstance(context);
					
					for (BookUpdate bookUpdate : result)
					{
						// Updates for books that are not subscribed, or whose chapter id is
						// already stored, are skipped entirely.
						boolean isSub = bookDaoHelper.isBookSubed(bookUpdate.id_book);
						if (isSub)
						{
							int lasted_count = bookUpdate.serial_number;
							
							BookChapterDao bookChapterDao = new BookChapterDao(context, bookUpdate.id_book);
							boolean isExist = isExistChapter2(bookChapterDao, bookUpdate);
							if (!isExist)
							{
								int count_before = bookChapterDao.getCount();
								// The number of new chapters is the server's latest serial number
								// minus the chapters stored before the insert. For example, serial
								// 105 with 100 stored gives an update_count of 5.
								bookUpdate.update_count = lasted_count - count_before;
								
								QGLog.e(TAG, "Update_Count: " +bookUpdate.update_count);
								
								bookChapterDao.insertBookChapter(bookUpdate);
								// The count is re-read after the insert so that the download end
								// sequence below reflects the stored chapters including the new
								// one.
								int count = bookChapterDao.getCount();
								
								Book book = new Book();
								book.id_book = bookUpdate.id_book;
								book.id_last_chapter_serial_number = bookUpdate.serial_number;
								book.id_last_chapter = bookUpdate.id_chapter;
								book.update_status = 1;
								book.chapters_need_update = 1;
								
								QGLog.i("getNovelUpdateNew", " id:" + book.id_book + " lasted_count:" + lasted_count + " update_count:" + bookUpdate.update_count 
										+ " count_before:" + count_before);
								BookDaoHelper.getInstance(context).updateBook(book);
								retList.add(bookUpdate);
								
								// Passes the post-insert count; resetDownloadEndSequence subtracts
								// one from it.
								resetDownloadEndSequence(book.id_book , count);
							}
						}
					}

					QGLog.i("getNovelUpdateNew", "checkUpdate result2====>" + retList);
				}
				return retList;
			}
		});
	}
	
	/**
	 * Drops null books and books with empty ids. Returns null for a null or empty input, and may
	 * return an empty list if every book is dropped; the caller treats both the same way.
	 */
	private static ArrayList<String> getUpdateBookId(ArrayList<Book> books)
	{
		if(books == null || books.size() == 0) return null;
		ArrayList<String> books_id = new ArrayList<String>();
		for (Book book : books)
		{
			if(book != null && !TextUtils.isEmpty(book.id_book))
			{
				books_id.add(book.id_book);
			}
		}
		return books_id;
	}
	
	/**
	 * Synchronized on the class, so lookups from concurrent update checks run one at a time. A
	 * null update counts as not existing.
	 */
	private synchronized static boolean isExistChapter2(BookChapterDao bookChapterDao,BookUpdate bookUpdate)
	{
		boolean isExist = false;
		if (bookUpdate != null)
		{	
			isExist = bookChapterDao.getChapterByChapterID(bookUpdate.id_chapter);
		}
		return isExist;
	}
	
	private static void resetDownloadEndSequence(String id_book ,int count)
	{
		// Does nothing when the application has no download service at that moment.
		DownloadService downloadService = QuApplication.getDownloadService();
		if (downloadService != null)
		{
			downloadService.resetEndSequence(id_book ,count - 1);
		}
	}
	
	/**
	 * onError can receive a VolleyError from the network or any exception thrown while parsing.
	 */
	public interface DataServiceCallBack
	{
		void onSuccess(Object object);
		void onError(Exception e);
	}

}
