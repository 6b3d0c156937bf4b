-- The sample database: run by H2 on each new connection (see the data sources), so it only creates what is missing.
CREATE TABLE IF NOT EXISTS SALES (ID INT PRIMARY KEY, REGION VARCHAR(20), ITEM VARCHAR(40), AMOUNT DECIMAL(10, 2));
MERGE INTO SALES KEY (ID) VALUES
  (1, 'North', 'Paper', 120.50),
  (2, 'North', 'Ink', 64.00),
  (3, 'South', 'Paper', 98.25),
  (4, 'South', 'Toner', 210.00),
  (5, 'East', 'Folders', 15.75);
