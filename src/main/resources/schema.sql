CREATE TABLE IF NOT EXISTS bcx_payment_transactions (
    id               VARCHAR(64) PRIMARY KEY,
    hf_seq_id        VARCHAR(64),
    business_no      VARCHAR(64),
    snapshot_json    TEXT,
    status           TINYINT,
    transaction_type TINYINT,
    create_time      DATETIME,
    last_update_time DATETIME,
    resp_message     TEXT
);

CREATE TABLE IF NOT EXISTS eb_system_config (
    name  VARCHAR(64) PRIMARY KEY,
    value VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS eb_order (
    id            INT AUTO_INCREMENT PRIMARY KEY,
    order_no      VARCHAR(64) NOT NULL UNIQUE,
    plat_order_no VARCHAR(64),
    mer_id        INT,
    pay_price     DECIMAL(12, 2) NOT NULL DEFAULT 0,
    pay_type      VARCHAR(32),
    paid          TINYINT(1) NOT NULL DEFAULT 0,
    biz_type      INT,
    pay_time      DATETIME,
    status        INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS eb_order_detail (
    id           INT AUTO_INCREMENT PRIMARY KEY,
    order_no     VARCHAR(64) NOT NULL,
    mer_id       INT NOT NULL,
    product_id   INT NOT NULL,
    product_name VARCHAR(128),
    sku          VARCHAR(64),
    pay_num      INT,
    pay_price    DECIMAL(12, 2) NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS eb_product (
    id       INT PRIMARY KEY,
    biz_type INT NOT NULL
);

CREATE TABLE IF NOT EXISTS eb_bcx_platform_fee (
    id             INT AUTO_INCREMENT PRIMARY KEY,
    order_no       VARCHAR(64) NOT NULL,
    type           INT NOT NULL DEFAULT 0,
    plat_fee       DECIMAL(12, 2),
    trans_priority INT NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS eb_huifu_wallet_account (
    id                INT AUTO_INCREMENT PRIMARY KEY,
    uni_id            VARCHAR(64) NOT NULL,
    wallet_account_no VARCHAR(64) NOT NULL,
    pay_channel       VARCHAR(32) NOT NULL,
    frozen_amount     DECIMAL(12, 2) NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS eb_huifu_wallet_trade (
    id                   INT AUTO_INCREMENT PRIMARY KEY,
    business_code        VARCHAR(32),
    business_partner_seq VARCHAR(64),
    req_seq_id           VARCHAR(64),
    hf_seq_id            VARCHAR(64),
    create_time          DATETIME,
    update_time          DATETIME,
    good_desc            VARCHAR(255),
    expend_account_no    VARCHAR(64),
    income_account_no    VARCHAR(64),
    remark               VARCHAR(255),
    uni_id               VARCHAR(64),
    amount               DECIMAL(12, 2),
    trade_type           VARCHAR(8),
    trade_status         VARCHAR(8),
    pay_channel          VARCHAR(32)
);

INSERT IGNORE INTO eb_system_config (name, value) VALUES ('pay_channel', 'HUIFU'), ('ws_plat_no', 'PLAT0001');
