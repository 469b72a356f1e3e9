package com.quabero.productreport.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.quabero.productreport.R;
import com.quabero.productreport.object.Product;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * Reads product lists from .xls files and writes reports to timestamped .xls files. The files go
 * in a folder named after the app on external storage. context is static, so each new instance
 * overwrites it for all.
 */
public class ExcelHelper {
	// context
	static Context context;

	// variables
	static String labelA = "Name";
	static String labelB = "Number (EAN or QR)";
	static String labelC = "Quantity";
	static String labelD = "Price";
	static String sheetName = "Report";
	static String fileExtensionType = ".xls";
	public String fileName;
	public File directory;

	public ExcelHelper(Context context){
		this.context = context;
		// The folder is created as soon as an instance exists, before any save.
		generateFolder();

	}

	/**
	 * @param path file path
	 * @return Workbook
	 * @throws BiffException, IOException
	 * <p>Open excel file from path.
	 */
	private static Workbook readWorkbook(String path) throws BiffException, IOException {
		File file = new File(path);
		WorkbookSettings workbookSettings = new WorkbookSettings();
		// Text cells are decoded as Cp1252.
		workbookSettings.setEncoding("Cp1252");
		return Workbook.getWorkbook(file, workbookSettings);
	}

	/**
	 * @param uri path
	 * @return ArrayList<Product>, null if the file can't be read
	 * <p>Open excel file from path.
	 * Excel file must include 3 columns with data
	 * in specific order: Product name, price, number
	 * or 4 columns: Product name, number, quantity, price
	 */
	public static ArrayList<Product> readExcel(Uri uri){
		// Returns null when the file cannot be opened or the first sheet has neither 3 nor 4
		// columns. Otherwise it returns a list, which is empty for a header-only sheet. Row 0 is
		// treated as the header. Each product's id is its sheet row, so the first data row gets id
		// 1.
		String[] columnNames = null;
		String[] currentRowValues = null;
		ArrayList<Product> entries = null;

		Workbook workbook = null;
		try {
            workbook = readWorkbook(uri.getPath());

        }  catch (BiffException e) {
            e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
            e1.printStackTrace();
        }

        if(workbook != null) {


            // Get first sheet
            Sheet sheet = workbook.getSheet(0);

			int columns = sheet.getColumns();

			// Three-column layout: name, price, number.
			if (columns == 3) {

				// get data of the sheet
				int rows = sheet.getRows();
				columnNames = new String[columns];
				currentRowValues = new String[columns];

				Cell cell;
				entries = new ArrayList<Product>();
				for (int currentRow = 0; currentRow < rows; currentRow++) {
					for (int i = 0; i < columns; i++) {
						cell = sheet.getCell(i, currentRow);
						if (currentRow == 0) {
							columnNames[i] = cell.getContents();
						} else {
							currentRowValues[i] = cell.getContents();
						}
					}
					if (currentRow != 0) {
						// replace commas with dots
						if (currentRowValues[1].contains(",")) {
							String value = currentRowValues[1];
							value = value.replace(",", ".");
							currentRowValues[1] = value;
						}

						// if name is empty
						if(currentRowValues[0].isEmpty()){
							currentRowValues[0] = "product";
						}

						// if price empty
						if(currentRowValues[1].isEmpty()){
							currentRowValues[1] = "0.0";
						}

						// if number is empty
						if(currentRowValues[2].isEmpty()){
							currentRowValues[2] = "0000";
						}

                        // don't add if data corrupted
                        try {
                            // A row whose price still fails to parse is dropped; the rows around
                            // it are kept.
                            entries.add(new Product(currentRow, currentRowValues[0], Double.valueOf(currentRowValues[1]), currentRowValues[2]));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
						currentRowValues = new String[columns];
					}
				}

				workbook.close();
			}else if (columns == 4){

				// get data of the sheet
				int rows = sheet.getRows();
				columnNames = new String[columns];
				currentRowValues = new String[columns];

				Cell cell;
				entries = new ArrayList<Product>();
				for (int currentRow = 0; currentRow < rows; currentRow++) {
					for (int i = 0; i < columns; i++) {
						cell = sheet.getCell(i, currentRow);
						if (currentRow == 0) {
							columnNames[i] = cell.getContents();
						} else {
							currentRowValues[i] = cell.getContents();
						}
					}
					if (currentRow != 0) {
						// replace commas with dots
						if (currentRowValues[3].contains(",")) {
							String value = currentRowValues[3];
							value = value.replace(",", ".");
							currentRowValues[3] = value;
						}

						// if name is empty
						if(currentRowValues[0].isEmpty()){
							currentRowValues[0] = "product";
						}

						// if number is empty
						if(currentRowValues[1].isEmpty()){
							currentRowValues[1] = "0";
						}

						// if quantity is empty
						if(currentRowValues[2].isEmpty()){
							currentRowValues[2] = "0";
						}
						// if price empty
						if(currentRowValues[3].isEmpty()){
							currentRowValues[3] = "0";
						}

						// don't add if data corrupted
						try {
							Product product = new Product();
							product.setId(currentRow);
							product.setName(currentRowValues[0]);
							product.setNumber(currentRowValues[1]);
							product.setQuantity(Integer.valueOf(currentRowValues[2]));
							product.setPrice(Double.valueOf(currentRowValues[3]));
							entries.add(product);



						}catch (Exception e){
							e.printStackTrace();
						}
						currentRowValues = new String[columns];
					}
				}

				workbook.close();
			}else {
				// A sheet of another width gives no products, and its workbook is closed too.
				workbook.close();
			}
		}

		return entries;
	}



	/** save array to new excel file in directory
	 * @Param list ArrayList<Product> data
	 * @return void
	 */
	public void saveExel(ArrayList <Product> list) throws IOException, RowsExceededException,
	WriteException{
        // new file generate
		WritableWorkbook workbook = Workbook.createWorkbook(new File(directory.getPath(), generateFileName()));
		
		// create name sheet
		WritableSheet sheet = workbook.createSheet(sheetName, 0);

		// names for columns in first row
		Label label = new Label(0, 0, labelA);
		// Row 0 holds the headers in the same order as the four-column layout readExcel accepts,
		// so a saved file can be read back. Item i is written to row i + 1.
		sheet.addCell(label);

		Label label1 = new Label(1, 0, labelB);
		sheet.addCell(label1);

		Label label2 = new Label(2, 0, labelC);
		sheet.addCell(label2);

        Label label3 = new Label(3, 0, labelD);
        sheet.addCell(label3);

		// fill data to table
		Product item = new Product();
		Label data;
		Number data_num;

		// An empty list still produces a file containing only the header row.
		if (list.size() > 0 ) {
			for (int i = 0; i < list.size(); i++) {

				item = list.get(i);

				// product name
				data = new Label(0, i + 1, item.getName());
				sheet.addCell(data);

				// product number
                Label number = new Label(1, i + 1,item.getNumber());
                sheet.addCell(number);

				// quantity
				data_num = new Number(2, i + 1, item.getQuantity());
				sheet.addCell(data_num);

                // price
                data_num = new Number(3, i + 1,item.getPrice());
                sheet.addCell(data_num);
			}
		}
		
		workbook.write();
		workbook.close();
	}

	/**
	 * Generate name file
	 * @return file name
	 */
	@SuppressLint("SimpleDateFormat")
	private String generateFileName() {
		// Names have one-second resolution, so two saves within the same second get the same file
		// name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss");
		Date now = new Date();
		fileName = formatter.format(now) + fileExtensionType;
		return fileName;
	}

	/**
	 * Generate new folder with name app
	 * @return directory
	 */
	public File generateFolder(){
		String root = android.os.Environment.getExternalStorageDirectory().getPath();
		directory = new File(root + File.separator + context.getString(R.string.app_name));
		// The folder is created only if it is absent.
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return directory;
	}
}
