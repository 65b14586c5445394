/*
 * Fragment that fetches lyrics for a query from the web, shows them, and lets the user restyle,
 * auto-scroll and save them. onCreateView applies the saved language and finds the views, then
 * onActivityCreated styles them from saved colours and size, so both must run before initsearch.
 * Each step of a search runs on a worker thread that either starts the next step or posts the
 * accepted result to the main looper. The fields query, lyricsHtml and head carry state from one
 * step to the next and on to save.
 */
package com.draletro.lyricsfinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Lyrics page. A search tries searchFirstSite and fetchFirstSiteLyrics, then searchSecondSite and
 * fetchSecondSiteLyrics. Each step runs on its own thread, and only work posted to the main looper
 * touches views.
 */
public class One extends SherlockFragment {
	/**
	 * The lyrics view and the progress bar swap between these two values; INVISIBLE keeps the
	 * hidden view's space in the layout.
	 */
	int visibleFlag = View.VISIBLE;
	int hiddenFlag = View.INVISIBLE;
	Typeface tf;
	ProgressBar pb;
	ScrollView sv;
	String head;
	String body;
	/**
	 * Raw HTML of the last accepted lyrics, stored before clean() runs, so save() writes markup
	 * rather than the shown body.
	 */
	String lyricsHtml;
	TextView tv;
	TextView lyricsView;
	/**
	 * Saved text size; 0 means none was saved and the layout's size stays.
	 */
	int txts;
	String query, lang;
	/**
	 * This is static, so it is shared by every instance. A tap on the lyrics or onPause sets it to
	 * false, and each scroll() sets it back to true.
	 */
	static boolean scroll = true;
	/**
	 * Default shared preferences, set in onCreateView and read again in onActivityCreated.
	 */
	SharedPreferences sp;
	/**
	 * Saved colours, where 0 means none was saved, so a stored 0 is never applied as a colour;
	 * bcolour is applied in show and replaced by setbackc.
	 */
	int bcolour, tcolour;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so tv, lyricsView and sp are already set here.
		tv.setTypeface(Typeface.createFromAsset(getResources().getAssets(),
				"Roboto-Light.ttf"));
		tv.setText(getResources().getString(R.string.search));

		lyricsView.setTypeface(Typeface.createFromAsset(getResources()
				.getAssets(), "Roboto-Light.ttf"));

		// A missing key reads as 0, which the checks below take as no saved choice.
		tcolour = sp.getInt("tcolour", 0);
		bcolour = sp.getInt("bcolour", 0);

		txts = sp.getInt("tsize", 0);

		if (tcolour != 0)
			lyricsView.setTextColor(tcolour);

		// setTextSize with a plain number uses scaled pixels.
		if (txts != 0)
			lyricsView.setTextSize(txts);

		// The listener only flips the shared flag; the scroll loop checks it every 50 ms and
		// stops.
		lyricsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scroll = false;
			}
		});

	}

	/**
	 * searchFirstSite returns right away, so these visibility changes run before any result. The
	 * progress bar stays up until changev or the no-results dialog.
	 */
	public void initsearch(String s) {
		// query is read by every later search step and by show, so it must be set before
		// searchFirstSite starts its thread.
		query = s;
		tv.setText(query);
		searchFirstSite();
		lyricsView.setVisibility(hiddenFlag);
		pb.setVisibility(visibleFlag);
	}

	/**
	 * Turns paragraph markup into line breaks and decodes only &amp; and &quot;. For example "a<br
	 * />b &amp; c" becomes "a\nb & c". Other tags and entities are left as they are.
	 */
	public String clean(String lyrics) {

		try {
			lyrics = lyrics.replace("<br />", "\n").replace("<p>", "")
					.replace("</p>", "");
			lyrics = lyrics.replace("&amp;", "&").replace("&quot;", "\"");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lyrics;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// "en" is also used when no language was saved.
			lang = sp.getString("lang", "en");
		} catch (Exception e) {
			lang = "en";
		}
		// To apply the chosen language value as prefered by the user
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// The change goes to the application context's resources, not just this fragment's, and is
		// redone on every onCreateView.
		getActivity()
				.getApplicationContext()
				.getResources()
				.updateConfiguration(
						config,
						getActivity().getApplicationContext().getResources()
								.getDisplayMetrics());
		// locale code ends

		View v = inflater.inflate(R.layout.fragtwo, container, false);
		// Every later method uses these views; they stay null until this runs.
		pb = (ProgressBar) v.findViewById(R.id.resultsprogress);
		tv = (TextView) v.findViewById(R.id.fragtwotitle);
		lyricsView = (TextView) v.findViewById(R.id.full);
		sv = (ScrollView) v.findViewById(R.id.scrollView1);
		return v;
	}

	/**
	 * Non-letters and non-digits become spaces, and "ft" standing as a word of its own is dropped, so
	 * "Left Eye" becomes "left eye". Locale.US keeps lowercasing the same whatever the device locale
	 * is.
	 */
	public String cleanQuery(String text) {
		try {
			text = text.replaceAll("[^\\p{L}\\p{Nd}]", " ");
			// (?<!\S) and (?!\S) need whitespace or a string edge on both sides, so the "ft"
			// inside "left" stays.
			text = text.toLowerCase(Locale.US).replaceAll("(?<!\\S)ft(?!\\S)", " ");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return text;
	}

	public void searchFirstSite() {

		// All network work runs on this new thread, because Android does not allow network calls
		// on the main thread.
		Thread m = new Thread(new Runnable() {

			@Override
			public void run() {
				String sq = null;
				try {
					// Three spaces shrink to one here ("a   b" to "a  b" to "a b"); URLEncoder
					// then turns each remaining space into "+".
					sq = "http://search.letssingit.com/cgi-exe/am.cgi?a=search&artist_id=&l=archive&s="
							+ URLEncoder.encode(query.replace("   ", "  ").replace("  ", " "),
									"UTF-8").trim();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				URL url;
				String page = null;
				InputStream is = null;
				Document doc = null;
				try {
					url = new URL(sq);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// Reading may wait 20 s and connecting 15 s; on a timeout the exception is
					// printed and is stays null.
					conn.setReadTimeout(20000 /* milliseconds */);
					conn.setConnectTimeout(15000 /* milliseconds */);
					conn.setRequestMethod("GET");
					// This is a process-wide system property, so it affects HTTP connections made
					// after it anywhere in the app.
					System.setProperty("http.keepAlive", "false");
					conn.connect();
					is = conn.getInputStream();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// If the connection failed, is is null. Reader then returns "", which parses to an
				// empty document with no links, and the search moves on to searchSecondSite.
				try {
					Reader reader = new Reader();
					page = reader.read(is);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					doc = Jsoup.parse(page);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					// Reader has already closed is, and closing a stream twice has no effect; a
					// null is throws into the catch.
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// The page is parsed without a base URI, so abs:href resolves a relative link
					// only if the page itself declares a base; otherwise it yields an empty string
					// and the link is skipped.
					Elements el = doc.select("div.center a");
					ArrayList<String> al = new ArrayList<String>();
					for (int t = 0; t < el.size(); t++) {
						if (el.get(t).attr("abs:href")
								.contains("lyric")) {
							al.add(el.get(t).attr("abs:href"));
						}
					}
					log("S1 LIST SIZE ->  " + al.size());
					// Only the first matching link is fetched; if that page is rejected, the
					// search goes on to the second site, not to the next link.
					if (al.size() > 0) {
						log("GETTING LYRICS FOR S1 INDEX 0");
						fetchFirstSiteLyrics(al.get(0));
					} else {
						searchSecondSite();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		m.start();

	}

	public void fetchFirstSiteLyrics(final String lyricsUrl) {
		Thread tp = new Thread(new Runnable() {
			// These are fields of the Runnable rather than locals so the posted Runnable below can
			// read lyrics, which is reassigned and so could not be a captured local.
			String page = null;
			// Starts as "sorry", which is under 60 characters, so a failed fetch or parse falls
			// through to searchSecondSite.
			String lyrics = "sorry";
			Document doc = null;
			URL url;
			InputStream is = null;

			@Override
			public void run() {
				try {

					url = new URL(lyricsUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setReadTimeout(20000 /* milliseconds */);
					conn.setConnectTimeout(15000 /* milliseconds */);
					// The lyrics requests send a desktop browser User-Agent, which the search
					// requests do not.
					conn.setRequestProperty("User-Agent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; .NET CLR 1.2.30703)");
					conn.setRequestMethod("GET");
					System.setProperty("http.keepAlive", "false");
					conn.connect();
					is = conn.getInputStream();

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Reader reader = new Reader();
					page = reader.read(is);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					doc = Jsoup.parse(page);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {

					// html() joins the inner HTML of every matching div; no match gives an empty
					// string, which fails the length test.
					lyrics = doc.select("div#lyrics").html();
				} catch (Exception e) {
					e.printStackTrace();
				}
				log("LYRICS FROM SEARCH 1 \n" + lyrics);
				// Length counts markup too, so the 60-character bound is met by fewer letters when
				// the text has many <br /> tags; "<h" and "<i" catch any tag starting with those
				// letters.
				if (lyrics.length() > 60
						&& lyrics.contains("letssingit") == false
						&& lyrics.contains("LetsSingIt ") == false
						&& lyrics.contains("<h") == false
						&& lyrics.contains("<i") == false) {
					// The handler is bound to the main looper, so changev, show and the write to
					// lyricsHtml all run on the UI thread.
					Handler mainHandler = new Handler(Looper.getMainLooper());
					Runnable r = new Runnable() {
						@Override
						public void run() {

							changev();
							lyricsHtml = lyrics;
							show(query, clean(lyrics));

						}
					};
					mainHandler.post(r);
				} else {
					// Called from this worker thread; searchSecondSite starts its own thread
					// anyway.
					searchSecondSite();
				}
			}
		});

		tp.start();

	}

	public void searchSecondSite() {

		Thread m = new Thread(new Runnable() {
			@Override
			public void run() {
				String sq = null;
				try {
					sq = "http://rapgenius.com/search?q="
							+ URLEncoder.encode(query.replace("   ", "  ").replace("  ", " "),
									"UTF-8").trim();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				URL url;

				String page = null;
				InputStream is = null;
				Document doc = null;
				try {
					url = new URL(sq);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setReadTimeout(20000 /* milliseconds */);
					conn.setConnectTimeout(15000 /* milliseconds */);
					conn.setRequestMethod("GET");
					System.setProperty("http.keepAlive", "false");
					conn.connect();
					is = conn.getInputStream();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					Reader reader = new Reader();
					page = reader.read(is);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					doc = Jsoup.parse(page);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// Links in list items whose absolute URL ends in "lyrics" count as song pages.
					Elements el = doc.select("li a");
					ArrayList<String> al = new ArrayList<String>();
					for (int t = 0; t < el.size(); t++) {
						if (el.get(t).attr("abs:href")
								.endsWith("lyrics")) {
							al.add(el.get(t).attr("abs:href"));
						}
					}
					log("ARRAYLIST SIZE OF S2 -> " + al.size());
					if (al.size() > 0) {
						log("SEARCHING LYRICS FOR S2 INDEX 2");
						// As on the first site, only the first match is tried, and a rejected page
						// there ends in the no-results dialog.
						fetchSecondSiteLyrics(al.get(0));
					} else {
						shownoresults();
					}
				} catch (Exception e) {
				}

			}
		});
		m.start();
	}

	public void fetchSecondSiteLyrics(final String lyricsUrl) {

		Thread t = new Thread(new Runnable() {
			String page = null;
			Document doc = null;
			URL url;
			InputStream is = null;

			String lyrics = "sorry";

			@Override
			public void run() {

				try {
					url = new URL(lyricsUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setReadTimeout(20000 /* milliseconds */);
					conn.setConnectTimeout(15000 /* milliseconds */);
					conn.setRequestProperty("User-Agent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; .NET CLR 1.0.3705; .NET CLR 1.1.4322; .NET CLR 1.2.30703)");
					conn.setRequestMethod("GET");
					System.setProperty("http.keepAlive", "false");
					conn.connect();
					is = conn.getInputStream();

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Reader reader = new Reader();
					page = reader.read(is);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					doc = Jsoup.parse(page);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					Elements links = doc.select("div.lyrics");
					for (Element element : links) {
						// unwrap replaces each link with its children, so the link text stays in
						// the lyrics while the <a href> markup goes; without it the "href" test
						// below would reject the page.
						element.select("a").unwrap();
					}

					lyrics = doc.select("div.lyrics").html();

				} catch (Exception e) {
					e.printStackTrace();
				}
				log("LYRICS FROM SEARCH 2 \n" + lyrics);
				try {
					// Same length and "<h"/"<i" rules as the first site, but any remaining "href"
					// rejects the page instead of the site's name.
					if (lyrics.equals(null) == false && lyrics.contains("href") == false
							&& lyrics.contains("<h") == false
							&& lyrics.contains("<i") == false && lyrics.length() > 60) {
						Handler mainHandler = new Handler(Looper
								.getMainLooper());
						Runnable r = new Runnable() {
							@Override
							public void run() {

								changev();
								lyricsHtml = lyrics;
								show(query, clean(lyrics));
							}
						};
						mainHandler.post(r);
					} else {
						shownoresults();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	void log(final String s) {
		// Standard output goes to logcat on Android.
		System.out.println(s);
	}

	/**
	 * Touches views, so it must run on the main thread, as both callers ensure by posting.
	 */
	public void changev() {
		pb.setVisibility(hiddenFlag);
		lyricsView.setVisibility(visibleFlag);
	}

	/**
	 * Called from worker threads, so the dialog is built on the main looper. Retry restarts from
	 * searchFirstSite with the same query.
	 */
	public void shownoresults() {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Runnable r = new Runnable() {
			@Override
			public void run() {
				pb.setVisibility(hiddenFlag);
				// The app may have been left while the search ran; then there is no screen for it.
				if (getActivity() == null)
					return;
				AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
				b.setTitle(getResources().getString(R.string.nores));
				b.setPositiveButton(
						getResources().getString(R.string.retry),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The same reset as initsearch, but the query and title stay as
								// they were.
								dialog.cancel();
								pb.setVisibility(visibleFlag);
								lyricsView.setVisibility(hiddenFlag);
								searchFirstSite();
							}
						});
				b.setNegativeButton(
						getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Shows the lyrics view again, still holding whatever text it had
								// before this search.
								lyricsView.setVisibility(visibleFlag);
								dialog.cancel();
							}
						});
				try {
					// A failure to show is only printed; the progress bar has already been hidden
					// above.
					b.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mainHandler.post(r);
	}

	public void show(String head, String body) {
		// Scrolls to the top first so a new song starts at its first line.
		sv.fullScroll(ScrollView.FOCUS_UP);
		this.head = head;
		this.body = body;
		tv.setText(head);
		lyricsView.setText(body);
		// The background is applied only if a colour was saved or set through setbackc.
		if (bcolour != 0)
			lyricsView.setBackgroundColor(bcolour);
	}

	public void save() {
		// lyricsHtml is set only when a result was accepted, so nothing is written before a
		// successful search.
		if (!TextUtils.isEmpty(lyricsHtml)) {
			lsave();
		}
	}

	private void lsave() {
		// The file is named after the shown header and holds the raw HTML, not the cleaned text.
		// openFileOutput rejects names containing a path separator; then, as on any failed write,
		// a toast tells that nothing was saved.
		try (FileOutputStream outputStream = getActivity().openFileOutput(
				head, Context.MODE_PRIVATE)) {
			// getBytes() uses the platform default charset, UTF-8 on Android; try-with-resources
			// closes the stream even if the write throws.
			outputStream.write(lyricsHtml.getBytes());
			Toast.makeText(getActivity(),
					getResources().getString(R.string.filesaved),
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.filenotsaved),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void scroll() {
		// Set before the thread starts so its first check passes; each call starts its own loop,
		// and every loop stops once the flag is false.
		scroll = true;
		try {
			Thread st = new Thread(new Runnable() {
				@Override
				public void run() {
					// Each pass sleeps 50 ms and posts a 1-pixel scroll, about 20 pixels per
					// second; reaching the bottom does not end the loop.
					while (scroll) {
						try {
							Thread.sleep(50);
						} catch (Exception e) {
							e.printStackTrace();
						}

						Handler mainHandler = new Handler(Looper
								.getMainLooper());
						Runnable r = new Runnable() {
							@Override
							public void run() {
								sv.scrollBy(0, 1);
							}
						};
						mainHandler.post(r);
					}
				}
			});
			st.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		scroll = false;
	}

	public void settextc(int color) {
		// Changes only the view; tcolour keeps the value read from preferences.
		lyricsView.setTextColor(color);
	}

	public void setbackc(int color) {
		// Stored so that later calls to show reapply this colour.
		bcolour = color;
		lyricsView.setBackgroundColor(color);
	}

	public void ctexts(int ts) {
		// Changes only the view; txts keeps the value read from preferences.
		lyricsView.setTextSize(ts);
	}

}
