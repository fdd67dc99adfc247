/*
 * Writes PDF files with iText. genPdfByTemplate fills a template's AcroForm fields from a map, can
 * stamp a watermark through addWatermark and encrypt the result, then flattens the form. Its
 * shorter overloads call it with encryption off, and the shortest also turns the watermark off.
 * genPdfKoufendan lays out an A4 document from a JSON list, using getCell for table cells. The
 * copyPdf overloads join or copy existing PDFs and throw on failure, while the other methods print
 * their errors.
 */
package com.dalvonix.commandlink.utils;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class PDFUtils {
	
	/**
	 * Owner password given to every encrypted output; the caller supplies only the user password.
	 */
	private final static String OWNERPASSWORD = "123456";

	/**
	 * 根据模板生成pdf
	 * 
	 * @param input
	 *            pdf模板文件流
	 * @param output
	 *            生成pdf位置
	 * @param map
	 *            模板中字段对应的数据信息
	 */
	public static void genPdfByTemplate(InputStream input, String output, Map<String, Object> map) {
		// Both flags are false, so the empty strings are never read.
		genPdfByTemplate(input, output, map, false, "", false, "");
	}
	
	/**
	 * 根据模板生成pdf
	 * 
	 * @param input
	 *            pdf模板文件流
	 * @param output
	 *            生成pdf位置
	 * @param map
	 *            模板中字段对应的数据信息
	 * @param isWaterMark
	 *            是否需要水印
	 * @param waterMarkText
	 *            水印文字
	 */
	public static void genPdfByTemplate(InputStream input, String output, Map<String, Object> map, boolean isWaterMark,
			String waterMarkText) {
		genPdfByTemplate(input, output, map, isWaterMark, waterMarkText, false, "");
	}

	/**
	 * Writes an A4 PDF built from a JSON list: items without "type" become paragraphs, "table"
	 * items become tables, and any other type is skipped. Returns false when the file could not
	 * be written whole.
	 */
	public static boolean genPdfKoufendan(String output, JSONArray data){
		FileOutputStream out = null;
		try {
			// STSong-Light with UniGB-UCS2-H is one of iText's built-in CJK fonts, so Chinese text
			// is drawn without embedding a font file. If the font cannot be created, the catch
			// returns false.
			BaseFont bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", BaseFont.NOT_EMBEDDED);
			Font f = new Font(bfChinese, 14.0f);
			// A4 with margins of 42 points left, right and bottom, and 50 points at the top.
			Document doc = new Document(PageSize.A4, 42, 42, 50, 42);// 新建一个空的PDF文档
			out = new FileOutputStream(new File(output));
			PdfWriter writer = PdfWriter.getInstance(doc, out);                //建立一个写入流并把PDF文档写入其中去
			//打开文档
			doc.open();
			for (int i=0;i!=data.size();i++) {
				JSONObject obj = data.getJSONObject(i);
				// A fresh 14-point font per item keeps one paragraph's size or bold from carrying
				// into the next.
				f = new Font(bfChinese, 14.0f);
				String type = obj.getString("type");
				if (type == null) {
					if (obj.containsKey("size")) {
						// Each key acts only when present, and "bold" sets bold whatever its
						// value. For {"text":"Total","size":20,"bold":1,"align":1} the paragraph
						// is 20-point bold and centred.
						f.setSize(obj.getFloat("size"));
					}
					if (obj.containsKey("bold")) {
						f.setStyle(Font.BOLD);
					}
					Paragraph p_1 = new Paragraph(obj.getString("text"), f);
					if (obj.containsKey("align")) {
						// Align is an iText Element alignment code, for example 0 left, 1 centre,
						// 2 right.
						p_1.setAlignment(obj.getIntValue("align"));
					}
					if (obj.containsKey("indent")) {
						p_1.setFirstLineIndent(obj.getIntValue("indent"));
					}
					doc.add(p_1);
				} else {
					if ("table".equals(type)) {
						f = new Font(bfChinese, 12.0f);
						JSONArray list = obj.getJSONArray("table");
						JSONArray header = obj.getJSONArray("header");
						JSONArray widths = obj.getJSONArray("widths");
						// The header fixes the column count, so a table item must carry one;
						// without it header.size() throws and the method returns false.
						PdfPTable table = new PdfPTable(header.size());
						table.setWidthPercentage(96);
						table.setTotalWidth(360);
						table.setSpacingBefore(10);
						table.setSpacingAfter(10);
						if (widths != null) {
							Log.d("PDFUTILS","table widths");
							int[] w = new int[widths.size()];
							for (int j = 0; j != widths.size(); j++) {
								// Widths are relative weights and need one per column, or
								// setWidths throws and false is returned. For two columns, [1,3]
								// gives a quarter and three quarters.
								w[j] = widths.getInteger(j);
							}
							table.setWidths(w);
						}
						if (header != null) {
							Log.d("PDFUTILS","table header");
							for (int j = 0; j != header.size(); j++) {
								table.addCell(getCell(header.getString(j), f, obj));
							}
						}
						if (list != null) {
							Log.d("PDFUTILS","table list");
							// Cells flow left to right and start a new row after every
							// header.size() cells, so table rows need not match the JSON rows.
							// With three columns, rows [a,b] and [c,d] lay out as a b c, then d.
							for (int j = 0; j != list.size(); j++) {
								JSONArray a = list.getJSONArray(j);
								for (int k = 0; k != a.size(); k++) {
									table.addCell(getCell(a.getString(k), f, obj));
								}
							}
						}
						doc.add(table);
					}
				}
			}
			// The document is closed only on success; on an exception the output stream is closed
			// in the finally block.
			doc.close();
			writer.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * One alignment, taken from the table item's "align", applies to every header and body cell;
	 * without it, cells are centred. Vertical alignment is always middle.
	 */
	private static PdfPCell getCell(String data, Font f, JSONObject obj) {
		PdfPCell cell = new PdfPCell(new Paragraph(data, f));
		if (obj.containsKey("align")) {
			cell.setHorizontalAlignment(obj.getIntValue("align"));
		} else {
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
		}
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		return cell;
	}

	/**
	 * 根据模板生成pdf
	 * 
	 * @param input
	 *            pdf模板文件流
	 * @param output
	 *            生成pdf位置
	 * @param map
	 *            模板中字段对应的数据信息
	 * @param isWaterMark
	 *            是否需要水印
	 * @param waterMarkText
	 *            水印文字
	 * @param isEncrypt
	 *            是否加密
	 * @param memberName
	 *            打开文档的用户密码
	 */
	public static void genPdfByTemplate(InputStream input, String output, Map<String, Object> map, boolean isWaterMark,
			String waterMarkText, boolean isEncrypt, String memberName) {
		PdfReader reader = null;
		PdfStamper stamper = null;
		try {
			reader = new PdfReader(input);
			stamper = new PdfStamper(reader, new FileOutputStream(output));

			if (isWaterMark) {
				addWatermark(stamper, waterMarkText);
			}

			if (isEncrypt) {
				// The member name is the user password and OWNERPASSWORD is the owner password;
				// ALLOW_SCREENREADERS (512) is passed as the permission value.
				stamper.setEncryption(memberName.getBytes(), OWNERPASSWORD.getBytes(), PdfWriter.ALLOW_SCREENREADERS,
						false);
			}

			AcroFields form = stamper.getAcroFields();
			
			if (map.containsKey("NS")) {
				// "NS" must hold a List of strings, which fills fields T1 to T6 in order. With
				// eight names the last two are dropped; with three, T4 to T6 are left as they are.
				// Any other type throws ClassCastException, which these catches don't handle, so
				// it leaves the method after the finally block runs.
				List<String> NS = (List<String>) map.get("NS");
				int size = NS.size();
				for(int i=0;i!=6;i++){
					if(i<size){
						form.setField("T"+(i+1), NS.get(i));
					}
				}
			}
			
			// Each non-null value is written as text to the field of the same name. setField
			// returns false for a name the form lacks, and that result is ignored.
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				String key = entry.getKey();
				Object o = entry.getValue();
				if (o != null && key != "NS") {//NS作为数据不写入
					form.setField(key, o.toString());
				}
			}
			// Takes effect when the stamper is closed: the filled fields become page content and
			// can no longer be edited.
			stamper.setFormFlattening(true);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		} finally {
			try {
				// If opening the reader or the output fails, stamper or reader is still null here.
				if (stamper != null) {
					stamper.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (DocumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据多个文件流直接生成pdf文件
	 * 
	 * @param files
	 *            所有需要操作的文件流
	 * @param targetFile
	 *            生成的文件名称
	 */
	public static void copyPdf(List<byte[]> files, String targetFile) throws Exception {
		Document document = null;
		PdfCopy copy = null;
		FileOutputStream out = null;
		try {
			document = new Document();
			out = new FileOutputStream(targetFile);
			copy = new PdfCopy(document, out);
			document.open();
			// Pages are appended file by file in list order, each file's pages from 1 to its
			// count.
			for (byte[] stream : files) {
				PdfReader reader = new PdfReader(stream);
				// 页码从1开始
				for (int i = 1, n = reader.getNumberOfPages(); i <= n;) {
					document.newPage();
					PdfImportedPage importedPage = copy.getImportedPage(reader, i);
					copy.addPage(importedPage);
					i++;
				}
				// Writes out what the copy still needs from this reader, so the reader can be
				// closed before the next file.
				copy.freeReader(reader);
				reader.close();
			}
			document.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (DocumentException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (document != null && document.isOpen()) {
					document.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (out != null) {
				out.close();
			}
		}

	}

	/**
	 * 根据文件流直接生成pdf文件
	 * 
	 * @param file
	 *            需要操作的文件流
	 * @param targetFile
	 *            生成的文件名称
	 */
	public static void copyPdf(byte[] file, String targetFile) throws Exception {
		PdfReader reader = null;
		PdfStamper stamper = null;
		try {
			// Opening a stamper on the bytes and closing it at once writes an unchanged copy of
			// the input to targetFile. Either failure is rethrown as a plain Exception whose
			// message names the target file.
			reader = new PdfReader(file);
			stamper = new PdfStamper(reader, new FileOutputStream(targetFile));
			stamper.close();
		} catch (IOException e) {
			throw new Exception("根据多个文件流直接生成pdf文件失败：" + "targetFile：" + targetFile);
		} catch (DocumentException e) {
			throw new Exception("根据多个文件流直接生成pdf文件失败：" + "targetFile：" + targetFile);
		}
	}

	public static PdfWriter createPdf(String path, Document doc, String waterMarkText, String password) {
		PdfWriter writer = null;
		try {
			// Only ties doc to a new file at path; the caller must still open, fill and close doc.
			// If the file cannot be created, null is returned.
			writer = PdfWriter.getInstance(doc, new FileOutputStream(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return writer;
	}

	/**
	 * 添加水印
	 * 
	 * @param stamper
	 *            要添加水印的文档
	 * @param waterMarkText
	 *            水印文字
	 */
	public static void addWatermark(PdfStamper stamper, String waterMarkText) {
		PdfGState gs = new PdfGState();
		BaseFont helvetica = null;
		try {
			// Helvetica with WinAnsi encoding covers Latin text only, so other characters in the
			// watermark are not drawn. If the font cannot be created, nothing is stamped.
			helvetica = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
		} catch (DocumentException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		try {
			if(helvetica != null && stamper != null){
				gs.setFillOpacity(0.1f);
				gs.setStrokeOpacity(0.1f);
				for (int i = 1, total = stamper.getReader().getNumberOfPages(); i <= total; i++) {
					// Size with rotation, so the centre is that of the page as shown. An upright
					// A4 page of 595 by 842 points puts the text at 297.5, 421.
					Rectangle rectangle = stamper.getReader().getPageSizeWithRotation(i);
					float x = rectangle.getWidth() / 2;
					float y = rectangle.getHeight() / 2;
					// Over content is drawn on top of the existing page content; saveState and
					// restoreState keep the 10% opacity from reaching anything drawn after.
					PdfContentByte over = stamper.getOverContent(i);
					over.saveState();
					over.setGState(gs);
	
					over.beginText();
					over.setFontAndSize(helvetica, 60);
					// 在页面中心旋转45度居中绘制
					over.showTextAligned(PdfContentByte.ALIGN_CENTER, waterMarkText, x, y, 45);
	
					over.endText();
					over.restoreState();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
