CREATE TABLE IF NOT EXISTS dfs_application (
    id          BIGINT AUTO_INCREMENT PRIMARY KEY,
    app_id      VARCHAR(64)  NOT NULL UNIQUE,
    secret      VARCHAR(128) NOT NULL,
    busi_code   VARCHAR(512) NOT NULL DEFAULT '',
    status      TINYINT      NOT NULL DEFAULT 0 COMMENT '0 正常, 1 禁用'
);

CREATE TABLE IF NOT EXISTS dfs_busi_config (
    id          BIGINT AUTO_INCREMENT PRIMARY KEY,
    busi_code   VARCHAR(64) NOT NULL UNIQUE,
    group_name  VARCHAR(16) NOT NULL,
    is_default  TINYINT     NOT NULL DEFAULT 0 COMMENT '1 默认分组'
);

CREATE TABLE IF NOT EXISTS dfs_file (
    id          BIGINT AUTO_INCREMENT PRIMARY KEY,
    view_id     VARCHAR(32)  NOT NULL UNIQUE,
    full_path   VARCHAR(255) NOT NULL,
    path        VARCHAR(255) NOT NULL,
    group_name  VARCHAR(16)  NOT NULL,
    status      INT          NOT NULL DEFAULT 0 COMMENT '0 正常, 1 删除',
    url         VARCHAR(512),
    create_time DATETIME(6)  NOT NULL,
    KEY idx_full_path (full_path)
);

CREATE TABLE IF NOT EXISTS dfs_log (
    id                 BIGINT AUTO_INCREMENT PRIMARY KEY,
    request_param      TEXT,
    ip                 VARCHAR(64),
    appid              VARCHAR(64),
    request_uri        VARCHAR(512),
    request_start_time BIGINT,
    operation_content  VARCHAR(255),
    cost               BIGINT,
    result             VARCHAR(16),
    creat_time         DATETIME
);
