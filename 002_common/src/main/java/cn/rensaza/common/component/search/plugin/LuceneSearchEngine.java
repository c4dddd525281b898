/*
 * Maintains a Lucene full-text index in the directory given by getPath(), storing SearchNode
 * values as documents keyed by uid and turning keyword searches into a Recordset. Writes go
 * through updateIndex or deleteIndex. Each of them opens an IndexWriter under WRITE_LOCK, applies
 * one change, then closes the writer and its directory, so the change is committed before the
 * method returns. Reads go through find, which opens a new DirectoryReader for each query and
 * returns an empty list while no index exists. Keywords are tokenized with the same
 * StandardAnalyzer used for indexing, so query terms line up with indexed terms.
 */
package cn.rensaza.common.component.search.plugin;

import cn.rensaza.common.component.exception.ErrorConstant;
import cn.rensaza.common.component.exception.TxnDataException;
import cn.rensaza.common.component.exception.TxnException;
import cn.rensaza.common.component.search.SearchEngine;
import cn.rensaza.common.component.search.SearchNode;
import cn.rensaza.common.context.DataBus;
import cn.rensaza.common.context.Recordset;
import cn.rensaza.common.context.TxnContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * <p>Description: 用Lucene实现的全文索引，索引保存在getPath()目录下</p>
 * 每个文档有uid、scope、topic、date、content五个字段，topic和content参与全文检索。
 */
public class LuceneSearchEngine extends SearchEngine {

	private static final String UID = "uid";
	private static final String SCOPE = "scope";
	private static final String TOPIC = "topic";
	private static final String DATE = "date";
	private static final String CONTENT = "content";

	/** 查询时输入节点中的关键字和范围字段 */
	private static final String KEYWORD = "keyword";

	/** 一次查询最多返回的文档数 */
	private static final int MAX_RESULT = 100;

	/** 同一进程内写索引要串行，Lucene的目录锁不允许两个写入者 */
	private static final Object WRITE_LOCK = new Object();

	/**
	 * Shared by the writer config and newPhrase; if it changes, the existing index must be
	 * rebuilt, or query tokens will stop matching stored tokens.
	 */
	private Analyzer analyzer = new StandardAnalyzer();

	public SearchNode newNode() {
		return new SearchNode();
	}

	public void insertIndex(SearchNode node) throws TxnException {
		// 同一编号的文档只保留一个
		updateIndex(node);
	}

	public void updateIndex(SearchNode node) throws TxnException {
		Document doc = new Document();
		// uid, scope and date are single untokenized StringField terms that match only exact
		// values, while topic and content are analyzed TextFields; the uid must be present because
		// it is also the update key.
		doc.add(new StringField(UID, node.getUid(), Field.Store.YES));
		// 没有内容的字段不写入
		if (node.getScope() != null) {
			doc.add(new StringField(SCOPE, node.getScope(), Field.Store.YES));
		}
		if (node.getTopic() != null) {
			doc.add(new TextField(TOPIC, node.getTopic(), Field.Store.YES));
		}
		if (node.getDate() != null) {
			doc.add(new StringField(DATE, node.getDate(), Field.Store.YES));
		}
		if (node.getContent() != null) {
			doc.add(new TextField(CONTENT, node.getContent(), Field.Store.YES));
		}
		IndexWriter writer = null;
		// The lock is static, so it serializes writers across every instance in this process.
		synchronized (WRITE_LOCK) {
			try {
				writer = openWriter();
				// updateDocument removes any document holding this uid term and then adds doc, so
				// writing an existing uid replaces it instead of duplicating it.
				writer.updateDocument(new Term(UID, node.getUid()), doc);
			} catch (IOException e) {
				throw new TxnDataException(ErrorConstant.FILE_WRITEERROR, "写索引[" + node.getUid() + "]时错误", e);
			} finally {
				// Closing the writer commits the change, and the finally runs it even after a
				// failed update.
				closeWriter(writer);
			}
		}
	}

	public void deleteIndex(SearchNode node) throws TxnException {
		deleteIndex(node.getUid());
	}

	public void deleteIndex(String id) throws TxnException {
		IndexWriter writer = null;
		synchronized (WRITE_LOCK) {
			try {
				writer = openWriter();
				// Deleting a uid that is not indexed removes nothing and is not an error.
				writer.deleteDocuments(new Term(UID, id));
			} catch (IOException e) {
				throw new TxnDataException(ErrorConstant.FILE_WRITEERROR, "删除索引[" + id + "]时错误", e);
			} finally {
				closeWriter(writer);
			}
		}
	}

	/**
	 * 按编号取文档，没有时返回null
	 */
	public SearchNode lookupIndex(String id) throws TxnException {
		// Only the top hit is requested, since every write goes through updateDocument keyed by
		// uid.
		ArrayList list = find(new TermQuery(new Term(UID, id)), 1);
		if (list.size() == 0) {
			return null;
		}
		Document doc = (Document) list.get(0);
		SearchNode node = newNode();
		// Fields that were never written come back as null from doc.get.
		node.setUid(doc.get(UID));
		node.setScope(doc.get(SCOPE));
		node.setTopic(doc.get(TOPIC));
		node.setDate(doc.get(DATE));
		node.setContent(doc.get(CONTENT));
		return node;
	}

	/**
	 * 修改文档的范围，文档不存在时不处理
	 */
	public void updateScope(String id, String scope) throws TxnException {
		SearchNode node = lookupIndex(id);
		if (node == null) {
			return;
		}
		// The whole document is rewritten from its stored values, which works because every field
		// uses Field.Store.YES.
		node.setScope(scope);
		updateIndex(node);
	}

	/**
	 * 按输入节点的keyword检索topic和content(空格分开的每个词都要出现)，
	 * 有scope时只在该范围内检索；结果(uid、scope、topic、date)放入输出节点的记录集
	 * @param context 交易上下文
	 * @param inputNode 输入节点名称
	 * @param outputNode 输出节点名称
	 */
	public void search(TxnContext context, String inputNode, String outputNode) throws TxnException {
		// Only the first DataBus of the input node is used.
		DataBus input = context.getInputData(inputNode)[0];
		String keyword = input.getValue(KEYWORD);
		if (keyword == null || keyword.trim().length() == 0) {
			throw new TxnDataException(ErrorConstant.DATABUS_KEY_ISNULL, "没有输入检索的关键字");
		}
		BooleanQuery.Builder query = new BooleanQuery.Builder();
		// Example: " tax  refund " trims and splits into [tax, refund]; each word becomes a MUST
		// clause that is met when topic or content holds it as a phrase.
		String[] words = keyword.trim().split("\\s+");
		for (int ii = 0; ii < words.length; ii++) {
			BooleanQuery.Builder word = new BooleanQuery.Builder();
			// StandardAnalyzer splits CJK text into single characters, so a Chinese word matches
			// only where its characters appear in a row.
			word.add(newPhrase(TOPIC, words[ii]), BooleanClause.Occur.SHOULD);
			word.add(newPhrase(CONTENT, words[ii]), BooleanClause.Occur.SHOULD);
			query.add(word.build(), BooleanClause.Occur.MUST);
		}
		String scope = input.getValue(SCOPE);
		if (scope != null && scope.length() != 0) {
			// FILTER limits results to the exact scope term without changing scores.
			query.add(new TermQuery(new Term(SCOPE, scope)), BooleanClause.Occur.FILTER);
		}
		// Returns at most MAX_RESULT hits, in score order.
		ArrayList docs = find(query.build(), MAX_RESULT);
		Recordset result = new Recordset();
		for (int ii = 0; ii < docs.size(); ii++) {
			Document doc = (Document) docs.get(ii);
			DataBus record = new DataBus();
			record.setValue(UID, doc.get(UID));
			record.setValue(SCOPE, doc.get(SCOPE));
			record.setValue(TOPIC, doc.get(TOPIC));
			// Content is not copied into the result records; lookupIndex returns it.
			record.setValue(DATE, doc.get(DATE));
			result.add(record);
		}
		// The recordset is stored even when it is empty, so the output node always exists after a
		// search.
		context.put(outputNode, result);
	}

	// 把一个词按分析器切分后组成短语查询
	private Query newPhrase(String field, String word) throws TxnException {
		PhraseQuery.Builder phrase = new PhraseQuery.Builder();
		TokenStream ts = null;
		try {
			ts = analyzer.tokenStream(field, word);
			CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
			// Lucene's TokenStream contract calls for reset before incrementToken and end before
			// close; the close in finally frees the analyzer's reused stream for the next call.
			ts.reset();
			while (ts.incrementToken()) {
				phrase.add(new Term(field, term.toString()));
			}
			ts.end();
		} catch (IOException e) {
			throw new TxnDataException(ErrorConstant.FILE_READERROR, "分析关键字[" + word + "]时错误", e);
		} finally {
			if (ts != null) {
				try {
					ts.close();
				} catch (IOException e) {
				}
			}
		}
		// A word that gives no tokens, such as pure punctuation, builds an empty PhraseQuery that
		// matches nothing, so its MUST clause empties the whole search.
		return phrase.build();
	}

	// 执行查询，返回文档列表；还没有索引时返回空列表
	private ArrayList find(Query query, int count) throws TxnException {
		ArrayList list = new ArrayList();
		Directory dir = null;
		DirectoryReader reader = null;
		try {
			dir = FSDirectory.open(new File(getPath()).toPath());
			// Lets a search that comes before the first write return an empty list instead of
			// failing to open a reader.
			if (!DirectoryReader.indexExists(dir)) {
				return list;
			}
			reader = DirectoryReader.open(dir);
			IndexSearcher searcher = new IndexSearcher(reader);
			// The hits array holds at most count entries.
			ScoreDoc[] hits = searcher.search(query, count).scoreDocs;
			for (int ii = 0; ii < hits.length; ii++) {
				list.add(searcher.doc(hits[ii].doc));
			}
		} catch (IOException e) {
			throw new TxnDataException(ErrorConstant.FILE_READERROR, "读索引[" + getPath() + "]时错误", e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (dir != null) {
					dir.close();
				}
			} catch (IOException e) {
				// Close failures are only logged, so results already collected are still returned.
				log.warn("关闭索引时错误", e);
			}
		}
		return list;
	}

	private IndexWriter openWriter() throws IOException {
		Directory dir = FSDirectory.open(new File(getPath()).toPath());
		// IndexWriterConfig defaults to CREATE_OR_APPEND, so the first write creates the index and
		// later writes add to it.
		return new IndexWriter(dir, new IndexWriterConfig(analyzer));
	}

	private void closeWriter(IndexWriter writer) throws TxnException {
		if (writer == null) {
			return;
		}
		try {
			writer.close();
			// IndexWriter.close leaves its Directory open, so the directory made in openWriter is
			// closed here.
			writer.getDirectory().close();
		} catch (IOException e) {
			throw new TxnDataException(ErrorConstant.FILE_WRITEERROR, "保存索引[" + getPath() + "]时错误", e);
		}
	}
}
