package com.example.pupumeow.test.lib;

/**
 * 產生資料表名稱
 */
public interface TbName {
    /**
     * Table names used in SQL. Interface constants are implicitly public static final, and the
     * strings must match the tables' names in the database.
     */
    String QEMP = "qemp";		// 員工資料表
    String QHEAD = "qhead";		// 主帳(單頭)
    String QITEMS = "qitems";		// 主帳單身
    String QCUST = "qcust";		// 往來客戶
    String QMTRM = "qmtrm";		// 客戶進銷貨暫存
    String QMTRS = "qmtrs";		// 客戶進銷貨
    String QDETAIL = "qdetail";	// 摘要資料表
    String ACCOUNT = "account";
    String QMACC = "qmacc";		// 集團
    String QFACT = "qfact";		// 集團子子公司
    String QDEPT = "qdept";		// 子公司部門
    String QC_COLOR = "qc_color";		// 顏色
    String QC_TYPE = "qc_type";
    String QC_WASH = "qc_wash";		// 洗滌方式
    String QC_SIZE = "qc_size";		// 尺寸
    String QC_QUALITY = "qc_quality";		// 成份
    String QC_COUNTRY = "qc_country";		// 國別
    String QC_MACC = "qc_macc";            // 分類
    String QC_DEFAULT = "qc_default";
    String QC_DEFPRI = "qc_defpri";            // 預設使用貨幣
    String QC_PPRI = "qc_ppri";

}
