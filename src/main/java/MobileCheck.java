/*
 * Swing tool that looks up where a mobile number is registered by fetching a web page and reading
 * one table cell from it. It works on a single typed number or on a text file of numbers, whose
 * results go to a CSV file. main picks the Nimbus look and feel when installed, then builds the
 * window on the event thread. actionPerformed routes every button click: the browse buttons fill
 * path fields through one shared chooser, and the query button prefers the file path over the
 * typed number. File queries run on one background thread and report back through invokeLater,
 * while checkNumber serves both paths.
 */
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 手机号码归属地查询
 */
@SuppressWarnings("serial")
public class MobileCheck extends JDialog implements ActionListener {

	/**
	 * The dialog itself is never shown; initComponents builds and displays a separate JFrame, so
	 * constructing one instance opens the window.
	 */
	public MobileCheck() {
		super();
		initComponents();
	}

	public static void main(String args[]) {
		try {
			for (UIManager.LookAndFeelInfo info : UIManager
					.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (Exception e) {
			// If Nimbus is not available, you can set the GUI to another look
			// and feel.
		}
		// Swing components must be created on the event dispatch thread, so construction is queued
		// there rather than run on the main thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new MobileCheck();
			}
		});
	}

	private void initComponents() {

		JFrame frame = new JFrame("号码归属地查询");
		// Exiting the JVM on close also ends the executor's worker thread, which would otherwise
		// keep the process alive.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setResizable(false);

		JPanel mainPanel = new JPanel(new GridBagLayout());
		JPanel resultPanel = new JPanel(new GridBagLayout());
		JLabel mobileLabel = new JLabel("手机号码");
		JLabel fileLabel = new JLabel("号码文件");
		JLabel folderLabel = new JLabel("结果文件夹");
		mobileField = new JTextField(15);
		fileField = new JTextField(20);
		folderField = new JTextField(20);
		fileButton = new JButton("文件名");
		JButton queryButton = new JButton("查询");
		folderButton = new JButton("文件夹");
		resultArea = new JTextArea(3, 21);

		// Use POSITIONAL (0, 1, 2, ...) Grid positioning
		GridBagConstraints gbc0 = new GridBagConstraints();
		gbc0.fill = GridBagConstraints.HORIZONTAL;
		gbc0.weightx = 2;
		gbc0.gridx = 0;
		gbc0.gridy = 0;
		gbc0.ipadx = 10;
		// Empty labels in columns 0 and 4 act as side padding; column 3 holds the browse buttons
		// beside their fields.
		mainPanel.add(new JLabel(""), gbc0);
		gbc0.gridx = 1;
		gbc0.gridy = 0;
		mainPanel.add(mobileLabel, gbc0);
		gbc0.gridx = 2;
		gbc0.gridy = 0;
		mainPanel.add(mobileField, gbc0);
		gbc0.gridx = 4;
		gbc0.gridy = 0;
		mainPanel.add(new JLabel(""), gbc0);

		gbc0.gridx = 1;
		gbc0.gridy = 1;
		mainPanel.add(fileLabel, gbc0);

		gbc0.gridx = 2;
		gbc0.gridy = 1;
		mainPanel.add(fileField, gbc0);
		gbc0.gridx = 3;
		gbc0.gridy = 1;
		mainPanel.add(fileButton, gbc0);

		gbc0.gridx = 4;
		gbc0.gridy = 1;
		mainPanel.add(new JLabel(""), gbc0);

		gbc0.gridx = 1;
		gbc0.gridy = 2;
		mainPanel.add(folderLabel, gbc0);

		gbc0.gridx = 2;
		gbc0.gridy = 2;
		mainPanel.add(folderField, gbc0);
		gbc0.gridx = 3;
		gbc0.gridy = 2;
		mainPanel.add(folderButton, gbc0);
		gbc0.gridx = 4;
		gbc0.gridy = 2;
		mainPanel.add(new JLabel(""), gbc0);

		gbc0.gridx = 2;
		gbc0.gridy = 3;
		mainPanel.add(queryButton, gbc0);

		// 查询结果输出
		GridBagConstraints gbc1 = new GridBagConstraints();
		gbc1.fill = GridBagConstraints.HORIZONTAL;
		gbc1.gridx = 0;
		gbc1.gridy = 1;
		resultPanel.add(resultArea, gbc1);

		fileButton.addActionListener(this);
		queryButton.addActionListener(this);
		folderButton.addActionListener(this);
		frame.add(mainPanel, BorderLayout.CENTER);
		frame.add(resultPanel, BorderLayout.SOUTH);
		frame.pack();
		frame.setVisible(true);

	}

	private JFileChooser fc = new JFileChooser();
	private JButton fileButton;
	private JButton folderButton;
	private JTextField mobileField;
	private JTextField fileField;
	private JTextField folderField;
	private JTextArea resultArea;
	/**
	 * With a single worker thread, several file queries clicked in a row are queued and run one
	 * after another in click order.
	 */
	private ExecutorService queryExecutor = Executors.newSingleThreadExecutor();

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == fileButton || e.getSource() == folderButton) {
			// The chooser is shared by both browse buttons, so its mode must be reset on every
			// click.
			fc.setFileSelectionMode((e.getSource() == fileButton) ? JFileChooser.FILES_ONLY
					: JFileChooser.DIRECTORIES_ONLY);
			int intRetVal = fc.showOpenDialog(this);
			if (intRetVal == JFileChooser.APPROVE_OPTION) {
				if (e.getSource() == fileButton)
					fileField.setText(fc.getSelectedFile().getAbsolutePath());
				if (e.getSource() == folderButton)
					folderField.setText(fc.getSelectedFile().getAbsolutePath());
			}
		} else {
			// A non-empty file path takes priority and the typed number is ignored; with both
			// fields empty the click does nothing.
			if (!"".equals(fileField.getText())) {
				if ("".equals(folderField.getText())) {
					JOptionPane.showMessageDialog(null,
							"先选结果文件夹");
				} else {
					resultArea.setText("正在查询，请稍等...");
					// Field texts are captured on the event thread so the worker never touches
					// Swing components.
					final String fileName = fileField.getText();
					final String folderName = folderField.getText();
					// 在后台逐个查询，界面不卡住；多次查询依次执行
					queryExecutor.execute(new Runnable() {
						@Override
						public void run() {
							final int status = readFile(fileName,
									folderName);
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									// readFile returns only 1 or -1, so one of these two messages
									// is always shown.
									if (status == -1) {
										resultArea.setText("出现问题，无法查询！！！");
									} else if (status == 1) {
										resultArea.setText("查询结束！！！");
									}
								}
							});
						}
					});
				}
			} else if (!"".equals(mobileField.getText())) {
				// This lookup runs on the event thread, so the window waits for the network reply.
				String result = checkNumber(mobileField.getText());
				// An empty result covers both a badly formed number and any failed lookup, since
				// checkNumber returns "" in both cases.
				if (result.equals("")) {
					resultArea.setText("无效手机号码！！！");
				} else {
					resultArea.setText(result);
				}
			}
		}
	}

	/**
	 * 读取文件，把查询结果追加在第二列
	 * 
	 * @return 1:成功；-1:失败
	 */
	public static int readFile(String iFileName, String outputPath) {
		File file = new File(iFileName);
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		String date = sf.format(new Date());

		String result = "";
		OutputStreamWriter out = null;
		BufferedWriter bw = null;
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			if (file.exists()) {
				// Input nums.txt becomes "(nums.txt)result_" plus today's yyyyMMdd stamp plus
				// ".csv" in the chosen folder; a second run on the same day overwrites that file.
				File outFile = new File(outputPath + "/(" + file.getName()
						+ ")result_" + date + ".csv");
				out = new OutputStreamWriter(new FileOutputStream(outFile),
						"utf-8");
				bw = new BufferedWriter(out);
				String line = null;
				StringBuilder sb = null;
				// UTF-8 BOM so spreadsheet programs detect the encoding
				bw.write(0xFEFF);
				fis = new FileInputStream(file);
				// The input file is decoded with the platform default charset, while the output is
				// always UTF-8.
				isr = new InputStreamReader(fis);
				br = new BufferedReader(isr);

				while ((line = br.readLine()) != null) {
					result = checkNumber(line);
					sb = new StringBuilder();
					// Each row is the original line, a comma, then the location; a failed lookup
					// leaves the row ending in a bare comma.
					sb.append(line).append(",").append(result);
					bw.write(sb.toString());
					bw.newLine();
				}

				br.close();
				isr.close();
				fis.close();
				bw.close();
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			// Each close sits in its own try so that one failing close does not stop the others;
			// bw also closes the wrapped writer.
			try {
				if (br != null)
					br.close();
			} catch (IOException f) {
			}
			try {
				if (isr != null)
					isr.close();
			} catch (IOException f) {
			}
			try {
				if (fis != null)
					fis.close();
			} catch (IOException f) {
			}
			try {
				if (bw != null)
					bw.close();
			} catch (IOException f) {
			}
			return -1;
		}
	}

	/**
	 * 查询手机号码归属地
	 */
	public static String checkNumber(String mobileNo) {
		String result = "";
		try {
			// Length is checked on the untrimmed text, so " 1" followed by ten digits (12
			// characters) is rejected even though it trims to a valid number.
			if (!"".equals(mobileNo.trim()) && mobileNo.length() == 11
					&& mobileNo.startsWith("1")) {
				String url = "http://www.ip138.com:8080/search.asp?action=mobile&mobile=%s";
				url = String.format(url, mobileNo);
				Document doc = Jsoup.connect(url).get();
				Elements els = doc.getElementsByClass("tdc2");
				// The second element with class tdc2 is taken as the location; if the page has
				// fewer than two, get throws and the result stays "".
				result = els.get(1).text();
			}
		} catch (Exception ev) {
			// Any failure, including a null mobileNo, is printed and swallowed so callers only see
			// an empty string.
			ev.printStackTrace();
		}

		return result;
	}

}
